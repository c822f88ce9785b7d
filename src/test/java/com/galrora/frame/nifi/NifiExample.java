/*
 * Starts a full Spring Boot context, takes the NifiApiService bean from it and makes two calls in
 * order, create and then query, so the new group is among the printed names. The tests also use
 * this class as the application to start with a wrong password.
 */
package com.galrora.frame.nifi;

import com.galrora.frame.nifi.model.joinprocessgroups.ProcessGroupsJoin;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.Revision;
import com.galrora.frame.nifi.service.NifiApiService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例：在 root 下创建一个以第一个参数命名的流程组，并打印 root 流程中所有流程组的名称。
 * The nifi.* settings are in application.properties.
 */
@SpringBootApplication
public class NifiExample {
    public static void main(String[] args) throws Exception {
        NifiApiService service = SpringApplication.run(NifiExample.class, args).getBean(NifiApiService.class);
        ProcessGroupsJoin join = new ProcessGroupsJoin();
        join.setRevision(new Revision());
        // A new component is sent at revision version 0.
        join.getRevision().setVersion(0L);
        join.setComponent(new ProcessGroupComponent());
        // The program needs one argument; with none, args[0] throws ArrayIndexOutOfBoundsException
        // before any request is made.
        join.getComponent().setName(args[0]);
        service.createProcessGroups("root", join);
        service.queryFlowProcessGroupsRoot().getProcessGroupFlow().getFlow().getProcessGroups()
                .forEach(group -> System.out.println(group.getComponent().getName()));
    }
}

/*
 * Components created by instantiating a snippet: the new groups, processors and connections, whose
 * connections the tests expect to point at the copied processors.
 */
package com.galrora.frame.nifi.model.resultcreatesnippet;

import com.galrora.frame.nifi.model.joincreateconnection.CreateConnection18;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroups;
import com.galrora.frame.nifi.model.resultprocessorsinfo.ProcessorsInfo16;

import lombok.Data;

import java.util.List;

@Data
public class SnippetFlow {
    private List<ProcessGroups> processGroups;
    private List<ProcessorsInfo16> processors;
    private List<CreateConnection18> connections;
}

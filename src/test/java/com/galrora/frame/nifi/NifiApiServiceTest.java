package com.galrora.frame.nifi;

import com.galrora.frame.nifi.model.joinbindparametercontexts.BindParameterContextsJoin11;
import com.galrora.frame.nifi.model.joincontrollerenabled.EnOrDiControllerServices12;
import com.galrora.frame.nifi.model.joincreateconnection.CreateConnection18;
import com.galrora.frame.nifi.model.joincreateconnections.Connectable;
import com.galrora.frame.nifi.model.joincreateconnections.ConnectionComponent;
import com.galrora.frame.nifi.model.joincreateconnections.CreateConnections18;
import com.galrora.frame.nifi.model.joincreatetemp.CreateTemplateJoin;
import com.galrora.frame.nifi.model.joingetcontroller.ControllerService12;
import com.galrora.frame.nifi.model.joingetcontroller.ControllerServiceComponent;
import com.galrora.frame.nifi.model.joinparametercontexts.Parameter;
import com.galrora.frame.nifi.model.joinparametercontexts.ParameterContextComponent;
import com.galrora.frame.nifi.model.joinparametercontexts.ParameterContextsJoin;
import com.galrora.frame.nifi.model.joinparametercontexts.ParameterEntity;
import com.galrora.frame.nifi.model.joinprocessgroups.ProcessGroupsJoin;
import com.galrora.frame.nifi.model.joinsnippetinstance.SnippetInstanceJoin;
import com.galrora.frame.nifi.model.joinsnippets.Snippet;
import com.galrora.frame.nifi.model.joinsnippets.SnippetsJoin;
import com.galrora.frame.nifi.model.joinstartorstopprocessgroup.StartOrStopProcessGroupsInfoJoin10;
import com.galrora.frame.nifi.model.joinupdateprocessor.RunStatusOrStop17;
import com.galrora.frame.nifi.model.processgrouproot.ParameterContextReference;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupComponent;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupFlow;
import com.galrora.frame.nifi.model.processgrouproot.Revision;
import com.galrora.frame.nifi.model.resultcreateprocessor.CreateProcessorJoin15;
import com.galrora.frame.nifi.model.resultcreateprocessor.ProcessorComponent;
import com.galrora.frame.nifi.model.resultcreateprocessor.ProcessorConfig;
import com.galrora.frame.nifi.model.resultcreateprocessors.CreateProcess16;
import com.galrora.frame.nifi.model.resultcreatesnippet.SnippetFlow;
import com.galrora.frame.nifi.model.resultcreatetemplate.NewNifiTemplatete14;
import com.galrora.frame.nifi.model.resultparametercontexts.ParameterContextsResult;
import com.galrora.frame.nifi.model.resultprocessgroups.ProcessgroupsResult;
import com.galrora.frame.nifi.model.resultprocessgroupsinfo.ProcessGroupsInfoResult9;
import com.galrora.frame.nifi.model.resultprocessorsinfo.ProcessorsInfo16;
import com.galrora.frame.nifi.model.resultsnippets.SnippetResult13;
import com.galrora.frame.nifi.service.NifiApiService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nifistub.NifiStub;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every job of NifiApiService, through the Spring-wired service, against the NiFi stand-in.
 */
@SpringBootTest
class NifiApiServiceTest {
    private static NifiStub stub;

    @Autowired
    private NifiApiService service;

    @DynamicPropertySource
    static void nifi(DynamicPropertyRegistry registry) throws IOException {
        stub = new NifiStub(0);
        registry.add("nifi.api-url", NifiApiServiceTest::apiUrl);
    }

    private static String apiUrl() {
        return "http://127.0.0.1:" + stub.port() + "/nifi-api";
    }

    private static Revision revision(long version) {
        Revision revision = new Revision();
        revision.setVersion(version);
        return revision;
    }

    private ProcessgroupsResult group(String parentId, String name) throws Exception {
        ProcessGroupsJoin join = new ProcessGroupsJoin();
        join.setRevision(revision(0));
        join.setComponent(new ProcessGroupComponent());
        join.getComponent().setName(name);
        return service.createProcessGroups(parentId, join);
    }

    // ========== 认证 ==========
    @Test
    void logsIn() throws Exception {
        assertFalse(service.getAccessToken().isBlank());
    }

    @Test
    void wrongPasswordFailsTheStart() {
        assertThrows(BeanCreationException.class, () -> new SpringApplicationBuilder(NifiExample.class)
                .run("--nifi.api-url=" + apiUrl(), "--nifi.password=wrong"));
    }

    @Test
    void refreshesATokenThatTheServerForgot() throws Exception {
        stub.forgetTokens();
        assertNotNull(service.queryFlowProcessGroupsRoot().getProcessGroupFlow().getId());
    }

    // ========== 流程组 ==========
    @Test
    void rootFlowListsANewGroup() throws Exception {
        group("root", "listed");
        assertTrue(service.queryFlowProcessGroupsRoot().getProcessGroupFlow().getFlow().getProcessGroups().stream()
                .anyMatch(g -> g.getComponent().getName().equals("listed")));
    }

    @Test
    void flowOfAGroupById() throws Exception {
        String parentId = group("root", "parent").getId();
        group(parentId, "child");
        ProcessGroupFlow flow = service.queryFlowProcessGroupsRoot(parentId).getProcessGroupFlow();
        assertEquals(parentId, flow.getId());
        assertEquals("child", flow.getFlow().getProcessGroups().get(0).getComponent().getName());
    }

    @Test
    void createsGetsAndDeletesAGroup() throws Exception {
        String parentId = group("root", "parent").getId();
        String id = group(parentId, "deleted").getId();
        ProcessGroupsInfoResult9 got = service.getProcessGroups(id);
        assertEquals("deleted", got.getComponent().getName());
        assertEquals(parentId, got.getComponent().getParentGroupId());
        assertThrows(IOException.class, () -> service.deleteProcessGroups(id, Map.of("version", "0", "clientId", "test")));
        service.deleteProcessGroups(id, Map.of("version", "1", "clientId", "test"));
        assertThrows(IOException.class, () -> service.getProcessGroups(id));
    }

    // ========== 参数上下文 ==========
    private ParameterContextsResult context(String name) throws Exception {
        ParameterContextsJoin join = new ParameterContextsJoin();
        join.setRevision(revision(0));
        join.setComponent(new ParameterContextComponent());
        join.getComponent().setName(name);
        join.getComponent().setParameters(List.of(parameter("host", "a"), parameter("port", "1")));
        return service.createParameterContexts(join);
    }

    private static ParameterEntity parameter(String name, String value) {
        ParameterEntity entity = new ParameterEntity();
        entity.setParameter(new Parameter());
        entity.getParameter().setName(name);
        entity.getParameter().setValue(value);
        entity.getParameter().setSensitive(false);
        return entity;
    }

    @Test
    void createsAndGetsAParameterContext() throws Exception {
        ParameterContextComponent got = service.getParameterContexts(context("got").getId()).getComponent();
        assertEquals("got", got.getName());
        assertEquals(List.of("host", "port"), got.getParameters().stream().map(p -> p.getParameter().getName()).toList());
        assertEquals("1", got.getParameters().get(1).getParameter().getValue());
    }

    @Test
    void updatesAParameter() throws Exception {
        ParameterContextsResult context = context("updated");
        context.getComponent().getParameters().get(0).getParameter().setValue("b");
        service.updateParameterContexts(context);
        ParameterContextsResult got = service.getParameterContexts(context.getId());
        assertEquals("b", got.getComponent().getParameters().get(0).getParameter().getValue());
    }

    @Test
    void deletesAParameterContextThroughEachOverload() throws Exception {
        String first = context("deleted").getId();
        service.deleteParameterContexts(first);
        assertThrows(IOException.class, () -> service.getParameterContexts(first));
        String second = context("deleted").getId();
        service.deleteParameterContexts(second, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getParameterContexts(second));
    }

    @Test
    void bindsAParameterContextToAGroup() throws Exception {
        String contextId = context("bound").getId();
        ProcessgroupsResult group = group("root", "bound");
        BindParameterContextsJoin11 bind = new BindParameterContextsJoin11();
        bind.setRevision(group.getRevision());
        bind.setComponent(new ProcessGroupComponent());
        bind.getComponent().setId(group.getId());
        bind.getComponent().setParameterContext(new ParameterContextReference());
        bind.getComponent().getParameterContext().setId(contextId);
        service.bindParameterContexts(bind);
        assertEquals(contextId, service.getProcessGroups(group.getId()).getComponent().getParameterContext().getId());
    }

    // ========== 控制器服务 ==========
    private ControllerService12 controllerService() throws Exception {
        ControllerService12 request = new ControllerService12();
        request.setRevision(revision(0));
        request.setComponent(new ControllerServiceComponent());
        request.getComponent().setName("pool");
        request.getComponent().setType("org.apache.nifi.dbcp.DBCPConnectionPool");
        request.getComponent().setProperties(Map.of("Database Connection URL", "jdbc:h2:mem:test"));
        return service.createControllerServices(group("root", "services").getId(), request);
    }

    private EnOrDiControllerServices12 runStatus(long version, String state) {
        EnOrDiControllerServices12 runStatus = new EnOrDiControllerServices12();
        runStatus.setRevision(revision(version));
        runStatus.setState(state);
        return runStatus;
    }

    @Test
    void createsAndGetsAControllerService() throws Exception {
        ControllerServiceComponent got = service.getControllerServices(controllerService().getId()).getComponent();
        assertEquals("pool", got.getName());
        assertEquals("org.apache.nifi.dbcp.DBCPConnectionPool", got.getType());
        assertEquals(Map.of("Database Connection URL", "jdbc:h2:mem:test"), got.getProperties());
        assertEquals("DISABLED", got.getState());
    }

    @Test
    void enablesAndDisablesAControllerService() throws Exception {
        String id = controllerService().getId();
        ControllerService12 enabled = service.enabledOrDisabledControllerServices(id, runStatus(1, "ENABLED"));
        assertEquals("ENABLED", enabled.getComponent().getState());
        assertEquals(2L, enabled.getRevision().getVersion());
        ControllerService12 disabled = service.enabledOrDisabledControllerServices(id, runStatus(2, "DISABLED"));
        assertEquals("DISABLED", disabled.getComponent().getState());
        assertEquals(3L, service.getControllerServices(id).getRevision().getVersion());
    }

    @Test
    void deletesAControllerService() throws Exception {
        String id = controllerService().getId();
        service.deleteControllerServices(id, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getControllerServices(id));
    }

    // ========== 处理器与连接 ==========
    private CreateProcess16 processor(String groupId, String name) throws Exception {
        CreateProcessorJoin15 join = new CreateProcessorJoin15();
        join.setRevision(revision(0));
        join.setComponent(new ProcessorComponent());
        join.getComponent().setType("org.apache.nifi.processors.standard.GenerateFlowFile");
        join.getComponent().setName(name);
        join.getComponent().setConfig(new ProcessorConfig());
        join.getComponent().getConfig().setProperties(Map.of("File Size", "1 KB"));
        return service.createProcessor(groupId, join);
    }

    private CreateConnection18 connect(String groupId, String sourceId, String destinationId) throws Exception {
        CreateConnections18 join = new CreateConnections18();
        join.setRevision(revision(0));
        join.setComponent(new ConnectionComponent());
        join.getComponent().setSource(connectable(groupId, sourceId));
        join.getComponent().setDestination(connectable(groupId, destinationId));
        join.getComponent().setSelectedRelationships(List.of("success"));
        return service.createProcessorConnections(groupId, join);
    }

    private static Connectable connectable(String groupId, String id) {
        Connectable connectable = new Connectable();
        connectable.setId(id);
        connectable.setGroupId(groupId);
        connectable.setType("PROCESSOR");
        return connectable;
    }

    private RunStatusOrStop17 processorStatus(long version, String state) {
        RunStatusOrStop17 runStatus = new RunStatusOrStop17();
        runStatus.setRevision(revision(version));
        runStatus.setState(state);
        return runStatus;
    }

    @Test
    void createsAndGetsAProcessor() throws Exception {
        String groupId = group("root", "processors").getId();
        processor(groupId, "first");
        ProcessorComponent got = service.getProcessor(processor(groupId, "second").getId()).getComponent();
        assertEquals("second", got.getName());
        assertEquals("org.apache.nifi.processors.standard.GenerateFlowFile", got.getType());
        assertEquals("1 KB", got.getConfig().getProperties().get("File Size"));
        assertEquals("STOPPED", got.getState());
        assertEquals(groupId, got.getParentGroupId());
    }

    @Test
    void updatesAProcessor() throws Exception {
        ProcessorsInfo16 processor = service.getProcessor(processor(group("root", "updated").getId(), "old").getId());
        processor.getComponent().setName("new");
        processor.getComponent().getConfig().setProperties(Map.of("File Size", "2 KB"));
        service.updateProcessor(processor.getId(), processor);
        ProcessorComponent got = service.getProcessor(processor.getId()).getComponent();
        assertEquals("new", got.getName());
        assertEquals("2 KB", got.getConfig().getProperties().get("File Size"));
    }

    @Test
    void startsAndStopsAProcessor() throws Exception {
        String id = processor(group("root", "run").getId(), "run").getId();
        assertEquals("RUNNING", service.runStatusOrStop(id, processorStatus(1, "RUNNING")).getComponent().getState());
        assertEquals("STOPPED", service.runStatusOrStop(id, processorStatus(2, "STOPPED")).getComponent().getState());
    }

    @Test
    void deletesAProcessor() throws Exception {
        String id = processor(group("root", "deleted").getId(), "deleted").getId();
        service.deleteProcessor(id, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getProcessor(id));
    }

    @Test
    void connectsTwoProcessors() throws Exception {
        String groupId = group("root", "connected").getId();
        String sourceId = processor(groupId, "source").getId();
        String destinationId = processor(groupId, "target").getId();
        ConnectionComponent connection = connect(groupId, sourceId, destinationId).getComponent();
        assertEquals(sourceId, connection.getSource().getId());
        assertEquals(destinationId, connection.getDestination().getId());
        assertEquals(List.of("success"), connection.getSelectedRelationships());
        assertEquals(groupId, connection.getParentGroupId());
    }

    @Test
    void startsAndStopsAWholeGroup() throws Exception {
        String groupId = group("root", "scheduled").getId();
        processor(groupId, "first");
        processor(groupId, "second");
        StartOrStopProcessGroupsInfoJoin10 schedule = new StartOrStopProcessGroupsInfoJoin10();
        schedule.setId(groupId);
        schedule.setState("RUNNING");
        service.startOrStopProcessGroups(schedule);
        assertEquals(2, service.getProcessGroups(groupId).getRunningCount());
        schedule.setState("STOPPED");
        service.startOrStopProcessGroups(schedule);
        assertEquals(0, service.getProcessGroups(groupId).getRunningCount());
    }

    // ========== Snippet 与模板 ==========
    /** A snippet of two connected processors in the group. */
    private SnippetResult13 snippet(String groupId) throws Exception {
        CreateProcess16 source = processor(groupId, "source");
        CreateProcess16 target = processor(groupId, "target");
        CreateConnection18 connection = connect(groupId, source.getId(), target.getId());
        SnippetsJoin join = new SnippetsJoin();
        join.setSnippet(new Snippet());
        join.getSnippet().setParentGroupId(groupId);
        join.getSnippet().setProcessors(Map.of(source.getId(), source.getRevision(), target.getId(), target.getRevision()));
        join.getSnippet().setConnections(Map.of(connection.getId(), connection.getRevision()));
        return service.createSnippets(join);
    }

    private NewNifiTemplatete14 template(String name) throws Exception {
        String groupId = group("root", "templated").getId();
        CreateTemplateJoin join = new CreateTemplateJoin();
        join.setName(name);
        join.setDescription("two processors");
        join.setSnippetId(snippet(groupId).getSnippet().getId());
        return service.createNifiTemplate(groupId, join);
    }

    @Test
    void makesASnippet() throws Exception {
        String groupId = group("root", "snippet").getId();
        Snippet snippet = snippet(groupId).getSnippet();
        assertNotNull(snippet.getId());
        assertEquals(groupId, snippet.getParentGroupId());
        assertEquals(2, snippet.getProcessors().size());
    }

    @Test
    void copiesASnippetIntoAGroup() throws Exception {
        Snippet snippet = snippet(group("root", "from").getId()).getSnippet();
        String targetId = group("root", "to").getId();
        SnippetInstanceJoin join = new SnippetInstanceJoin();
        join.setSnippetId(snippet.getId());
        join.setOriginX(0.0);
        join.setOriginY(0.0);
        SnippetFlow flow = service.createSnippetInstance(targetId, join).getFlow();
        Set<String> copies = flow.getProcessors().stream().map(ProcessorsInfo16::getId).collect(Collectors.toSet());
        assertEquals(2, copies.size());
        assertTrue(Collections.disjoint(copies, snippet.getProcessors().keySet()));
        ConnectionComponent connection = flow.getConnections().get(0).getComponent();
        assertEquals(copies, Set.of(connection.getSource().getId(), connection.getDestination().getId()));
        assertEquals(targetId, connection.getParentGroupId());
    }

    @Test
    void makesATemplate() throws Exception {
        assertEquals("made", template("made").getTemplate().getName());
    }

    @Test
    void listsTemplates() throws Exception {
        String id = template("listed").getTemplate().getId();
        assertTrue(service.getAllXmlTemplates().getTemplates().stream()
                .anyMatch(t -> t.getId().equals(id) && t.getTemplate().getName().equals("listed")));
    }

    @Test
    void downloadsATemplateAsXml() throws Exception {
        String id = template("downloaded").getTemplate().getId();
        try (InputStream xml = service.getXmlTemplatesContent(id)) {
            String text = new String(xml.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("<name>downloaded</name>"));
            assertTrue(text.contains("<name>source</name>") && text.contains("<name>target</name>"));
        }
        IOException missing = assertThrows(IOException.class, () -> service.getXmlTemplatesContent("missing"));
        assertTrue(missing.getMessage().contains("404"));
    }
}

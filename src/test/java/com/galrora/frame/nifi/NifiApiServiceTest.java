/*
 * Runs against a NifiStub HTTP server, which a static hook starts on a free port before the Spring
 * context exists, so the nifi.api-url given to the service points at it. The helpers build
 * requests from compact JSON and build on one another: snippet() makes a group, two processors and
 * a connection, and template() adds a snippet on top of that. All tests share one server and one
 * context, so entities pile up under root, and the tests search shared lists rather than index
 * them. Refused calls surface as IOException, which the negative checks rely on.
 */
package com.galrora.frame.nifi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrora.frame.nifi.model.joinbindparametercontexts.BindParameterContextsJoin11;
import com.galrora.frame.nifi.model.joincontrollerenabled.EnOrDiControllerServices12;
import com.galrora.frame.nifi.model.joincreateconnections.ConnectionComponent;
import com.galrora.frame.nifi.model.joincreateconnections.CreateConnections18;
import com.galrora.frame.nifi.model.joincreatetemp.CreateTemplateJoin;
import com.galrora.frame.nifi.model.joingetcontroller.ControllerService12;
import com.galrora.frame.nifi.model.joinparametercontexts.ParameterContextsJoin;
import com.galrora.frame.nifi.model.joinprocessgroups.ProcessGroupsJoin;
import com.galrora.frame.nifi.model.joinsnippetinstance.SnippetInstanceJoin;
import com.galrora.frame.nifi.model.joinsnippets.Snippet;
import com.galrora.frame.nifi.model.joinsnippets.SnippetsJoin;
import com.galrora.frame.nifi.model.joinstartorstopprocessgroup.StartOrStopProcessGroupsInfoJoin10;
import com.galrora.frame.nifi.model.joinupdateprocessor.RunStatusOrStop17;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupFlow;
import com.galrora.frame.nifi.model.resultcreateprocessor.CreateProcessorJoin15;
import com.galrora.frame.nifi.model.resultcreateprocessor.ProcessorComponent;
import com.galrora.frame.nifi.model.resultcreatesnippet.SnippetFlow;
import com.galrora.frame.nifi.model.resultparametercontexts.ParameterContextsResult;
import com.galrora.frame.nifi.model.resultprocessorsinfo.ProcessorsInfo16;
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
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every job of NifiApiService, through the Spring-wired service, against the NiFi stand-in.
 */
@SpringBootTest
class NifiApiServiceTest {
    /**
     * Revision-and-state body for json(): given RUN_STATUS, 1 and "ENABLED" it becomes
     * {"revision":{"version":1},"state":"ENABLED"}, for both controller services and processors.
     */
    private static final String RUN_STATUS = "{'revision':{'version':%s},'state':'%s'}";

    private static NifiStub stub;

    @Autowired
    private NifiApiService service;

    @Autowired
    private ObjectMapper objectMapper;

    @DynamicPropertySource
    static void nifi(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, which apiUrl reads back.
        stub = new NifiStub(0);
        // Only the URL is overridden, through a supplier that runs when the property is resolved,
        // after the server has its port; the credentials come from application.properties, the
        // same file the server checks logins against.
        registry.add("nifi.api-url", NifiApiServiceTest::apiUrl);
    }

    private static String apiUrl() {
        return "http://127.0.0.1:" + stub.port() + "/nifi-api";
    }

    /** A request from JSON written with ' for ", formatted with the arguments. */
    private <T> T json(Class<T> type, String json, Object... args) throws IOException {
        // The quotes are swapped before formatting, so the arguments go in unchanged, and a %2$s
        // in the template reuses the second argument.
        return objectMapper.readValue(json.replace('\'', '"').formatted(args), type);
    }

    /**
     * Creates a group at revision version 0 under parentId, where "root" names the top group, and
     * returns the new id.
     */
    private String group(String parentId, String name) throws Exception {
        return service.createProcessGroups(parentId,
                json(ProcessGroupsJoin.class, "{'revision':{'version':0},'component':{'name':'%s'}}", name)).getId();
    }

    private ParameterContextsResult context() throws Exception {
        // Two parameters in a fixed order, host=a then port=1, which later tests index by
        // position.
        return service.createParameterContexts(json(ParameterContextsJoin.class, "{'revision':{'version':0},'component':{'name':'"
                + "context','parameters':[{'parameter':{'name':'host','value':'a'}},{'parameter':{'name':'port','value':'1'}}]}}"));
    }

    private String controllerService() throws Exception {
        // Each call makes its own services group under root, so no two controller services share a
        // parent.
        return service.createControllerServices(group("root", "services"), json(ControllerService12.class,
                "{'revision':{'version':0},'component':{'name':'pool','type':'DBCP','properties':{'url':'jdbc:h2'}}}")).getId();
    }

    private String processor(String groupId, String name) throws Exception {
        // A GenerateFlowFile processor whose only property is size=1 KB, the value the get test
        // compares.
        return service.createProcessor(groupId, json(CreateProcessorJoin15.class, "{'revision':{'version':0},'component':"
                + "{'name':'%s','type':'GenerateFlowFile','config':{'properties':{'size':'1 KB'}}}}", name)).getId();
    }

    private ConnectionComponent connect(String groupId, String sourceId, String targetId) throws Exception {
        // %2$s puts groupId on both ends, so the source and the destination sit in the same group,
        // and only success is selected.
        return service.createProcessorConnections(groupId, json(CreateConnections18.class, "{'revision':{'version':0},'component':"
                + "{'source':{'id':'%s','groupId':'%s','type':'PROCESSOR'},'destination':{'id':'%s','groupId':'%2$s',"
                + "'type':'PROCESSOR'},'selectedRelationships':['success']}}", sourceId, groupId, targetId)).getComponent();
    }

    /** A snippet of two connected processors in a new group. */
    private Snippet snippet() throws Exception {
        String groupId = group("root", "snippet");
        String sourceId = processor(groupId, "source");
        String targetId = processor(groupId, "target");
        String connectionId = connect(groupId, sourceId, targetId).getId();
        // Every component is listed at version 1, the revision a component holds right after being
        // created from version 0; the returned snippet carries the id that the copy and template
        // tests need.
        return service.createSnippets(json(SnippetsJoin.class, "{'snippet':{'parentGroupId':'%s','processors':{'%s':"
                + "{'version':1},'%s':{'version':1}},'connections':{'%s':{'version':1}}}}",
                groupId, sourceId, targetId, connectionId)).getSnippet();
    }

    private String template(String name) throws Exception {
        // The template belongs to a fresh group, separate from the group in which snippet() builds
        // its processors.
        String groupId = group("root", "templated");
        return service.createNifiTemplate(groupId, json(CreateTemplateJoin.class, "{'name':'%s','snippetId':'%s'}",
                name, snippet().getId())).getTemplate().getId();
    }

    // ========== 认证 ==========
    @Test
    void logsInAndAWrongPasswordFailsTheStart() throws Exception {
        // The running context must hold a non-empty token, and a second context started with a
        // wrong password must fail while it creates beans, so logging in has to happen at startup.
        assertFalse(service.getAccessToken().isBlank());
        assertThrows(BeanCreationException.class, () -> new SpringApplicationBuilder(NifiExample.class)
                .run("--nifi.api-url=" + apiUrl(), "--nifi.password=wrong"));
    }

    @Test
    void refreshesATokenThatTheServerForgot() throws Exception {
        // After the server drops every token, both calls must still succeed, and both must report
        // the id that root resolves to.
        stub.forgetTokens();
        assertEquals(service.getProcessGroups("root").getId(), service.queryFlowProcessGroupsRoot().getProcessGroupFlow().getId());
    }

    // ========== 流程组 ==========
    @Test
    void rootFlowListsANewGroup() throws Exception {
        // The root flow holds groups from every test, so the check looks for the name instead of a
        // position.
        group("root", "listed");
        assertTrue(service.queryFlowProcessGroupsRoot().getProcessGroupFlow().getFlow().getProcessGroups().stream()
                .anyMatch(g -> g.getComponent().getName().equals("listed")));
    }

    @Test
    void flowOfAGroupById() throws Exception {
        String parentId = group("root", "parent");
        group(parentId, "child");
        ProcessGroupFlow flow = service.queryFlowProcessGroupsRoot(parentId).getProcessGroupFlow();
        assertEquals(parentId, flow.getId());
        // A fresh parent has exactly one child, so index 0 is the group just created.
        assertEquals("child", flow.getFlow().getProcessGroups().get(0).getComponent().getName());
    }

    @Test
    void createsGetsAndDeletesAGroup() throws Exception {
        String parentId = group("root", "parent");
        String id = group(parentId, "deleted");
        assertEquals(parentId, service.getProcessGroups(id).getComponent().getParentGroupId());
        // The group is at version 1 after creation, so a delete that claims version 0 is refused
        // and surfaces as an IOException; version 1 succeeds, and a later read fails.
        assertThrows(IOException.class, () -> service.deleteProcessGroups(id, Map.of("version", "0", "clientId", "test")));
        service.deleteProcessGroups(id, Map.of("version", "1", "clientId", "test"));
        assertThrows(IOException.class, () -> service.getProcessGroups(id));
    }

    @Test
    void startsAndStopsAWholeGroup() throws Exception {
        String groupId = group("root", "scheduled");
        // One processor sits directly in the group and one in a child group, so the count of 2
        // shows that scheduling reaches nested groups.
        processor(groupId, "first");
        processor(group(groupId, "inner"), "second");
        StartOrStopProcessGroupsInfoJoin10 schedule = json(StartOrStopProcessGroupsInfoJoin10.class, "{'id':'%s','state':'RUNNING'}", groupId);
        // Both the schedule answer and a fresh read of the group must count the two processors as
        // running.
        assertEquals(2, service.startOrStopProcessGroups(schedule).getRunningCount());
        assertEquals(2, service.getProcessGroups(groupId).getRunningCount());
        // The same request object is reused with only its state changed.
        schedule.setState("STOPPED");
        service.startOrStopProcessGroups(schedule);
        assertEquals(2, service.getProcessGroups(groupId).getStoppedCount());
    }

    // ========== 参数上下文 ==========
    @Test
    void createsAndGetsAParameterContext() throws Exception {
        ParameterContextsResult got = service.getParameterContexts(context().getId());
        assertEquals("context", got.getComponent().getName());
        // Index 1 is port, whose value "1" was set in context().
        assertEquals("1", got.getComponent().getParameters().get(1).getParameter().getValue());
    }

    @Test
    void updatesAParameter() throws Exception {
        ParameterContextsResult context = context();
        // The returned result is edited in place and sent back whole, with its id and revision as
        // the server gave them.
        context.getComponent().getParameters().get(0).getParameter().setValue("b");
        service.updateParameterContexts(context);
        assertEquals("b", service.getParameterContexts(context.getId()).getComponent().getParameters().get(0).getParameter().getValue());
    }

    @Test
    void deletesAParameterContextThroughEachOverload() throws Exception {
        String first = context().getId();
        // One overload takes only the id, and the other also passes version 1, a new context's
        // revision; each must leave the context unreadable.
        service.deleteParameterContexts(first);
        assertThrows(IOException.class, () -> service.getParameterContexts(first));
        String second = context().getId();
        service.deleteParameterContexts(second, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getParameterContexts(second));
    }

    @Test
    void bindsAParameterContextToAGroup() throws Exception {
        String contextId = context().getId();
        String groupId = group("root", "bound");
        // Version 1 is the group's revision right after group() created it; the component id picks
        // the group, and parameterContext picks the context to bind.
        service.bindParameterContexts(json(BindParameterContextsJoin11.class,
                "{'revision':{'version':1},'component':{'id':'%s','parameterContext':{'id':'%s'}}}", groupId, contextId));
        assertEquals(contextId, service.getProcessGroups(groupId).getComponent().getParameterContext().getId());
    }

    // ========== 控制器服务 ==========
    @Test
    void createsAndGetsAControllerService() throws Exception {
        ControllerService12 got = service.getControllerServices(controllerService());
        // A new controller service must report DISABLED, along with the name and type it was
        // created with.
        assertEquals(List.of("pool", "DBCP", "DISABLED"),
                List.of(got.getComponent().getName(), got.getComponent().getType(), got.getComponent().getState()));
        assertEquals(Map.of("url", "jdbc:h2"), got.getComponent().getProperties());
    }

    @Test
    void enablesAndDisablesAControllerService() throws Exception {
        String id = controllerService();
        // Revisions step up once per change: the service is created at 1, enabling sends 1 and
        // moves it to 2, and disabling sends 2 and moves it to 3, the version checked below.
        ControllerService12 enabled = service.enabledOrDisabledControllerServices(id, json(EnOrDiControllerServices12.class, RUN_STATUS, 1, "ENABLED"));
        assertEquals("ENABLED", enabled.getComponent().getState());
        service.enabledOrDisabledControllerServices(id, json(EnOrDiControllerServices12.class, RUN_STATUS, 2, "DISABLED"));
        ControllerService12 disabled = service.getControllerServices(id);
        assertEquals("DISABLED", disabled.getComponent().getState());
        assertEquals(3L, disabled.getRevision().getVersion());
    }

    @Test
    void deletesAControllerService() throws Exception {
        String id = controllerService();
        service.deleteControllerServices(id, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getControllerServices(id));
    }

    // ========== 处理器与连接 ==========
    @Test
    void createsAndGetsAProcessor() throws Exception {
        String groupId = group("root", "processors");
        // A second processor in the same group makes sure the lookup returns the one asked for,
        // not the group's first.
        processor(groupId, "first");
        ProcessorComponent got = service.getProcessor(processor(groupId, "second")).getComponent();
        // New processors start STOPPED and take the creating group as their parent.
        assertEquals(List.of("second", "GenerateFlowFile", "STOPPED", groupId),
                List.of(got.getName(), got.getType(), got.getState(), got.getParentGroupId()));
        assertEquals(Map.of("size", "1 KB"), got.getConfig().getProperties());
    }

    @Test
    void updatesAProcessor() throws Exception {
        ProcessorsInfo16 processor = service.getProcessor(processor(group("root", "updated"), "old"));
        processor.getComponent().setName("new");
        processor.getComponent().getConfig().setProperties(Map.of("size", "2 KB"));
        // The whole fetched entity goes back, so its id and current revision travel with the new
        // name and properties.
        service.updateProcessor(processor.getId(), processor);
        ProcessorComponent got = service.getProcessor(processor.getId()).getComponent();
        assertEquals("new", got.getName());
        assertEquals(Map.of("size", "2 KB"), got.getConfig().getProperties());
    }

    @Test
    void startsAndStopsAProcessor() throws Exception {
        String id = processor(group("root", "run"), "run");
        // Each state change raises the revision by one, so starting sends version 1 and stopping
        // sends version 2.
        assertEquals("RUNNING", service.runStatusOrStop(id, json(RunStatusOrStop17.class, RUN_STATUS, 1, "RUNNING")).getComponent().getState());
        assertEquals("STOPPED", service.runStatusOrStop(id, json(RunStatusOrStop17.class, RUN_STATUS, 2, "STOPPED")).getComponent().getState());
    }

    @Test
    void deletesAProcessor() throws Exception {
        String id = processor(group("root", "deleted"), "deleted");
        service.deleteProcessor(id, Map.of("version", "1"));
        assertThrows(IOException.class, () -> service.getProcessor(id));
    }

    @Test
    void connectsTwoProcessors() throws Exception {
        String groupId = group("root", "connected");
        String sourceId = processor(groupId, "source");
        String targetId = processor(groupId, "target");
        ConnectionComponent connection = connect(groupId, sourceId, targetId);
        // The answer must echo both ends and the parent group as they were sent.
        assertEquals(List.of(sourceId, targetId, groupId),
                List.of(connection.getSource().getId(), connection.getDestination().getId(), connection.getParentGroupId()));
        assertEquals(List.of("success"), connection.getSelectedRelationships());
    }

    // ========== Snippet 与模板 ==========
    @Test
    void makesASnippet() throws Exception {
        Snippet snippet = snippet();
        // The maps are keyed by component id, so two processors and one connection are listed.
        assertEquals(2, snippet.getProcessors().size());
        assertEquals(1, snippet.getConnections().size());
    }

    @Test
    void copiesASnippetIntoAGroup() throws Exception {
        Snippet snippet = snippet();
        String targetId = group("root", "copy");
        SnippetFlow flow = service.createSnippetInstance(targetId,
                json(SnippetInstanceJoin.class, "{'snippetId':'%s','originX':0,'originY':0}", snippet.getId())).getFlow();
        // The copies must have two distinct new ids, none of them equal to an original processor
        // id.
        Set<String> copies = flow.getProcessors().stream().map(ProcessorsInfo16::getId).collect(Collectors.toSet());
        assertEquals(2, copies.size());
        assertTrue(Collections.disjoint(copies, snippet.getProcessors().keySet()));
        // The snippet has one connection; its copy must join the two copied processors and belong
        // to the target group.
        ConnectionComponent connection = flow.getConnections().get(0).getComponent();
        assertEquals(copies, Set.of(connection.getSource().getId(), connection.getDestination().getId()));
        assertEquals(targetId, connection.getParentGroupId());
    }

    @Test
    void makesAndListsATemplate() throws Exception {
        String id = template("made");
        // Templates from other tests are listed too, so the check matches this id and this name
        // together.
        assertTrue(service.getAllXmlTemplates().getTemplates().stream()
                .anyMatch(t -> t.getId().equals(id) && t.getTemplate().getName().equals("made")));
    }

    @Test
    void downloadsATemplateAsXml() throws Exception {
        // try-with-resources closes the stream; the XML must hold the template name and both
        // processor names from the snippet.
        try (InputStream xml = service.getXmlTemplatesContent(template("downloaded"))) {
            String text = new String(xml.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("<name>downloaded</name>") && text.contains("<name>source</name>") && text.contains("<name>target</name>"));
        }
        // An unknown template id must fail with an IOException whose message contains 404.
        assertTrue(assertThrows(IOException.class, () -> service.getXmlTemplatesContent("missing")).getMessage().contains("404"));
    }
}

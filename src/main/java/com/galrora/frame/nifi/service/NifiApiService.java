/*
 * Spring service that turns each operation into a single GET, POST, PUT or DELETE on the injected
 * NifiClient, passing request bodies and result classes straight through. Paths are built with
 * Hutool's StrUtil.format, which fills each {} placeholder in order with the given id. The client
 * is the only state, and every method declares throws Exception and lets client failures propagate
 * unchanged. A few methods read the target id from the request body instead of a parameter, and
 * the delete methods forward a query map to the client as given.
 */
package com.galrora.frame.nifi.service;

import cn.hutool.core.util.StrUtil;

import com.galrora.frame.nifi.client.NifiClient;
import com.galrora.frame.nifi.model.joinbindparametercontexts.BindParameterContextsJoin11;
import com.galrora.frame.nifi.model.joincontrollerenabled.EnOrDiControllerServices12;
import com.galrora.frame.nifi.model.joincreateconnection.CreateConnection18;
import com.galrora.frame.nifi.model.joincreateconnections.CreateConnections18;
import com.galrora.frame.nifi.model.joincreatetemp.CreateTemplateJoin;
import com.galrora.frame.nifi.model.joingetcontroller.ControllerService12;
import com.galrora.frame.nifi.model.joinparametercontexts.ParameterContextsJoin;
import com.galrora.frame.nifi.model.joinprocessgroups.ProcessGroupsJoin;
import com.galrora.frame.nifi.model.joinsnippetinstance.SnippetInstanceJoin;
import com.galrora.frame.nifi.model.joinsnippets.SnippetsJoin;
import com.galrora.frame.nifi.model.joinstartorstopprocessgroup.StartOrStopProcessGroupsInfoJoin10;
import com.galrora.frame.nifi.model.joinupdateprocessor.RunStatusOrStop17;
import com.galrora.frame.nifi.model.nifitemplates.NifiTemplates;
import com.galrora.frame.nifi.model.processgroupid.ProcessGroupsId;
import com.galrora.frame.nifi.model.processgrouproot.ProcessGroupsRoot;
import com.galrora.frame.nifi.model.resultcreateprocessor.CreateProcessorJoin15;
import com.galrora.frame.nifi.model.resultcreateprocessors.CreateProcess16;
import com.galrora.frame.nifi.model.resultcreatesnippet.SnippetInstance15;
import com.galrora.frame.nifi.model.resultcreatetemplate.NewNifiTemplatete14;
import com.galrora.frame.nifi.model.resultparametercontexts.ParameterContextsResult;
import com.galrora.frame.nifi.model.resultprocessgroups.ProcessgroupsResult;
import com.galrora.frame.nifi.model.resultprocessgroupsinfo.ProcessGroupsInfoResult9;
import com.galrora.frame.nifi.model.resultprocessorsinfo.ProcessorsInfo16;
import com.galrora.frame.nifi.model.resultsnippets.SnippetResult13;

import java.io.InputStream;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Nifi API Service统一封装客户端使用（仅封装 API）
 *
 */
@Service
public class NifiApiService {

    /**
     * The only state; it is final and set once by the constructor, so every call goes through the
     * same client instance.
     */
    private final NifiClient client;

    @Autowired
    public NifiApiService(NifiClient client) {
        this.client = client;
    }

    // ========== 认证相关 ==========
    public String getAccessToken() throws Exception {
        // Delegates straight to the client's own token method; no path is built here.
        return client.getAccessToken();
    }

    // ========== 查询相关 ==========
    public ProcessGroupsRoot queryFlowProcessGroupsRoot() throws Exception {
        // Uses the literal root id in the path and maps the body to ProcessGroupsRoot, unlike the
        // String overload below.
        return client.get("/flow/process-groups/root", ProcessGroupsRoot.class);
    }

    /**
     * Same flow endpoint for any group id, but the response is read as ProcessGroupsId instead of
     * ProcessGroupsRoot.
     */
    public ProcessGroupsId queryFlowProcessGroupsRoot(String flowGroupId) throws Exception {
        // StrUtil.format fills the {} in order, so an id of abc gives /flow/process-groups/abc.
        return client.get(StrUtil.format("/flow/process-groups/{}", flowGroupId), ProcessGroupsId.class);
    }

    // ========== 参数上下文相关 ==========
    public ParameterContextsResult createParameterContexts(ParameterContextsJoin parameterContextsJoin) throws Exception {
        // Creates a context with a POST to the collection path, so no id is needed.
        return client.post("/parameter-contexts", parameterContextsJoin, ParameterContextsResult.class);
    }

    public ParameterContextsResult updateParameterContexts(ParameterContextsResult parameterContexts) throws Exception {
        // The id comes from the object itself, so the argument must be non-null or getId throws
        // NullPointerException; the whole object is sent back as the body.
        return client.post(StrUtil.format("/parameter-contexts/{}/update-requests", parameterContexts.getId()), parameterContexts, ParameterContextsResult.class);
    }
    public ParameterContextsResult getParameterContexts(String paramContextsId) throws Exception {
        return client.get(StrUtil.format("/parameter-contexts/{}", paramContextsId), ParameterContextsResult.class);
    }
    public void deleteParameterContexts(String paramContextsId) throws Exception {
        // Uses the client's delete overload without a query map and discards the parsed result.
        client.delete(StrUtil.format("/parameter-contexts/{}", paramContextsId), ParameterContextsResult.class);
    }
    public ParameterContextsResult deleteParameterContexts(String id, Map<String, String> queryParams) throws Exception {
        // Query params go to the client as given; the void overload above sends none.
        return client.delete(StrUtil.format("/parameter-contexts/{}", id), queryParams, ParameterContextsResult.class);
    }

    // ========== 流程组相关 ==========
    public ProcessGroupsInfoResult9 getProcessGroups(String processGroupsId) throws Exception {
        return client.get(StrUtil.format("/process-groups/{}", processGroupsId), ProcessGroupsInfoResult9.class);
    }

    public ProcessgroupsResult createProcessGroups(String parentGroupId, ProcessGroupsJoin processGroupsJoin) throws Exception {
        // The path is built from parentGroupId, the group the new one is created beneath, not from
        // the new group's id.
        return client.post(StrUtil.format("/process-groups/{}/process-groups", parentGroupId), processGroupsJoin, ProcessgroupsResult.class);
    }

    public ProcessGroupsInfoResult9 deleteProcessGroups(String processGroupsId, Map<String, String> queryParams) throws Exception {
        // Forwards queryParams unchanged and reads the same result type as getProcessGroups.
        return client.delete(StrUtil.format("/process-groups/{}", processGroupsId), queryParams, ProcessGroupsInfoResult9.class);
    }

    public ProcessGroupsInfoResult9 startOrStopProcessGroups(StartOrStopProcessGroupsInfoJoin10 startOrStopProcessGroupsInfoJoin) throws Exception {
        // The id is read from the request body and the call goes to the /flow/ path, whereas
        // bindParameterContexts uses /process-groups/ with the same result type.
        return client.put(StrUtil.format("/flow/process-groups/{}", startOrStopProcessGroupsInfoJoin.getId()), startOrStopProcessGroupsInfoJoin, ProcessGroupsInfoResult9.class);
    }

    /** 流程组绑定参数上下文 */
    public ProcessGroupsInfoResult9 bindParameterContexts(BindParameterContextsJoin11 bindParameterContextsJoin) throws Exception {
        // Both the join and its component must be non-null, or this line throws
        // NullPointerException.
        String id = bindParameterContextsJoin.getComponent().getId();
        // PUT on the group itself, sending the whole join as the body.
        return client.put(StrUtil.format("/process-groups/{}", id), bindParameterContextsJoin, ProcessGroupsInfoResult9.class);
    }

    // ========== 控制器服务相关 ==========
    public ControllerService12 getControllerServices(String controllerServicesId) throws Exception {
        // ControllerService12 serves as the result type for reading, creating, changing state and
        // deleting a service.
        return client.get(StrUtil.format("/controller-services/{}", controllerServicesId), ControllerService12.class);
    }

    public ControllerService12 createControllerServices(String id, ControllerService12 controllerService) throws Exception {
        // The id here is the owning process group, not a controller service; the same type is used
        // as request and response.
        return client.post(StrUtil.format("/process-groups/{}/controller-services", id), controllerService, ControllerService12.class);
    }

    public ControllerService12 enabledOrDisabledControllerServices(String id, EnOrDiControllerServices12 enOrDiControllerServices) throws Exception{
        // State changes go through the service's run-status sub-path with their own body type.
        return client.put(StrUtil.format("/controller-services/{}/run-status", id), enOrDiControllerServices, ControllerService12.class);
    }

    public ControllerService12 deleteControllerServices(String id, Map<String, String> queryParam) throws Exception {
        // Forwards the query map unchanged.
        return client.delete(StrUtil.format("/controller-services/{}", id), queryParam, ControllerService12.class);
    }

    // ========== 模板相关 ==========
    public NifiTemplates getAllXmlTemplates() throws Exception {
        // Lists templates through the flow path, while a single template is downloaded from
        // /templates.
        return client.get("/flow/templates", NifiTemplates.class);
    }

    public InputStream getXmlTemplatesContent(String templatesId) throws Exception {
        // Returns the raw response body as an InputStream instead of mapping it to a model class.
        return client.getAsStream(StrUtil.format("/templates/{}/download", templatesId));
    }

    public NewNifiTemplatete14 createNifiTemplate(String id, CreateTemplateJoin createTemplateJoin) throws Exception {
        // The id names the process group the template is created under.
        return client.post(StrUtil.format("/process-groups/{}/templates", id), createTemplateJoin, NewNifiTemplatete14.class);
    }

    // ========== Snippet 和处理器相关 ==========
    public SnippetResult13 createSnippets(SnippetsJoin snippetsJoin) throws Exception {
        // Posts to the collection path with no id, so no group appears in this path.
        return client.post("/snippets", snippetsJoin, SnippetResult13.class);
    }

    public SnippetInstance15 createSnippetInstance(String groupId, SnippetInstanceJoin snippetInstanceJoin) throws Exception {
        // groupId is the group that receives the instance.
        return client.post(StrUtil.format("/process-groups/{}/snippet-instance", groupId), snippetInstanceJoin, SnippetInstance15.class);
    }

    public CreateProcess16 createProcessor(String groupId, CreateProcessorJoin15 createProcessorJoin) throws Exception {
        // Request and response types differ from ProcessorsInfo16, which get, update and delete
        // use.
        return client.post(StrUtil.format("/process-groups/{}/processors", groupId), createProcessorJoin, CreateProcess16.class);
    }

    public ProcessorsInfo16 getProcessor(String processId) throws Exception {
        return client.get(StrUtil.format("/processors/{}", processId), ProcessorsInfo16.class);
    }

    /** 更新处理器 */
    public ProcessorsInfo16 updateProcessor(String processId, ProcessorsInfo16 processorsInfo) throws Exception {
        // The path uses the processId argument; any id inside processorsInfo is not read here.
        return client.put(StrUtil.format("/processors/{}", processId), processorsInfo, ProcessorsInfo16.class);
    }

    /** 启用or停用处理器 */
    public ProcessorsInfo16 runStatusOrStop(String processId, RunStatusOrStop17 runStatusOrStop) throws Exception {
        // Run state goes to the run-status sub-path, and the response is read as ProcessorsInfo16.
        return client.put(StrUtil.format("/processors/{}/run-status", processId), runStatusOrStop, ProcessorsInfo16.class);
    }


    public ProcessorsInfo16 deleteProcessor(String processId, Map<String, String> queryParams) throws Exception {
        // Forwards queryParams unchanged.
        return client.delete(StrUtil.format("/processors/{}", processId), queryParams, ProcessorsInfo16.class);
    }

    public CreateConnection18 createProcessorConnections(String processGroupsId, CreateConnections18 createConnections) throws Exception {
        // Connections are posted under the process group, so processGroupsId names the group, not
        // a processor.
        return client.post(StrUtil.format("/process-groups/{}/connections", processGroupsId), createConnections, CreateConnection18.class);
    }
}

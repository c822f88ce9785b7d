/*
 * Wraps a NiFi REST API behind typed GET, POST, PUT and DELETE helpers that send a bearer token
 * obtained by logging in with the configured username and password. Each public helper builds its
 * request inside a lambda and passes it to executeRequestWithRetry. That method first renews the
 * token when it is within five minutes of its locally computed twelve-hour expiry, then runs the
 * lambda. If the call fails with a message containing 401 or Unauthorized, it fetches a new token
 * and runs the lambda once more. The token and its timestamps are mutable state shared by every
 * request, and the injected ObjectMapper handles JSON in both directions.
 */
package com.galrora.frame.nifi.client;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrora.frame.nifi.config.NifiServiceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NifiClient {
    private final NifiServiceConfig config;
    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;
    /**
     * Holds the raw token text; each request lambda reads it when it builds the request, so a
     * token replaced between attempts is used by the retry.
     */
    private final AtomicReference<String> accessToken = new AtomicReference<>();
    private volatile long tokenIssueTime;
    /**
     * Expiry is computed from the local fetch time, not read from the token or the server
     * response.
     */
    private volatile long tokenExpiration;
    Logger logger = LoggerFactory.getLogger(NifiClient.class);

    @Autowired
    public NifiClient(NifiServiceConfig config, OkHttpClient httpClient, ObjectMapper objectMapper) {
        this.config = config;
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
        // Fetching a token in the constructor means the bean fails to build, with a
        // RuntimeException, if the login call fails.
        initializeToken();
    }

    private void initializeToken() {
        try {
            accessToken.set(getAccessToken());
            tokenIssueTime = System.currentTimeMillis();
            // 1000 * 60 * 60 * 12 = 43,200,000 ms, small enough for int arithmetic before it is
            // widened to long.
            tokenExpiration = tokenIssueTime + 1000 * 60 * 60 * 12; // 令牌12小时过期
            logger.info("令牌已初始化，过期时间：" + new Date(tokenExpiration));
        } catch (Exception e) {
            // Only the cause's message is kept; the cause itself is not attached.
            throw new RuntimeException("初始化NiFi访问令牌失败： " + e.getMessage());
        }
    }

    public <T> T get(String path, Class<T> responseType) throws IOException {
        // The request is built inside the lambda rather than before it, so a second attempt
        // carries the refreshed token.
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(config.getApiUrl() + path)
                    .get()
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeRequest(request, responseType);
        });
    }

    public InputStream getAsStream(String path) throws IOException {
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(config.getApiUrl() + path)
                    .get()
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeStreamRequest(request);
        });
    }

    public <T> T post(String path, Object requestBody, Class<T> responseType) throws IOException {
        // Serialized once, before the retry loop, so both attempts send the same RequestBody
        // object.
        String jsonBody = objectMapper.writeValueAsString(requestBody);
        RequestBody body = RequestBody.create(jsonBody, MediaType.get("application/json; charset=utf-8"));
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(config.getApiUrl() + path)
                    .post(body)
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeRequest(request, responseType);
        });
    }

    public <T> T delete(String path, Class<T> responseType) throws IOException {
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(config.getApiUrl() + path)
                    .delete()
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeRequest(request, responseType);
        });
    }

    public <T> T delete(String path, Map<String, String> queryParams, Class<T> responseType) throws IOException {
        // Query parameters go through HttpUrl.Builder, which percent-encodes names and values; the
        // other helpers append path to the base URL as a plain string.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(config.getApiUrl() + path).newBuilder();
        if (queryParams != null) {
            queryParams.forEach(urlBuilder::addQueryParameter); // 添加查询参数
        }
        String url = urlBuilder.build().toString();
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeRequest(request, responseType);
        });
    }

    public <T> T put(String path, Object requestBody, Class<T> responseType) throws IOException {
        String jsonBody = objectMapper.writeValueAsString(requestBody);
        RequestBody body = RequestBody.create(jsonBody, MediaType.get("application/json; charset=utf-8"));
        return executeRequestWithRetry(() -> {
            Request request = new Request.Builder()
                    .url(config.getApiUrl() + path)
                    .put(body)
                    .header("Authorization", "Bearer " + accessToken.get())
                    .build();
            return executeRequest(request, responseType);
        });
    }

    // 带重试机制的请求执行方法
    private <T> T executeRequestWithRetry(IOExceptionRunnable<T> runnable) throws IOException {
        int maxAttempts = 2; // 最多重试一次
        int attempt = 0;
        // Attempt 0 runs normally; after an auth failure, the token is refetched and attempt 1
        // runs, and any failure of attempt 1 is rethrown.
        while (attempt < maxAttempts) {
            try {
                // 检查令牌是否过期
                checkAndRefreshToken();
                // 执行请求
                return runnable.run();
            } catch (IOException e) {
                // For example, a 500 on attempt 0 is rethrown at once with no retry, because its
                // message holds neither 401 nor Unauthorized.
                if (attempt == maxAttempts - 1 || !isTokenExpiredError(e)) {
                    throw e;
                }
                logger.info("令牌可能已过期，请刷新并重试...");
                try {
                    // Forces a new token even though checkAndRefreshToken still considered the
                    // current one valid, since the server rejected it.
                    accessToken.set(getAccessToken());
                    // 更新令牌过期时间（12小时）
                    tokenIssueTime = System.currentTimeMillis();
                    tokenExpiration = tokenIssueTime + 1000 * 60 * 60 * 12;
                } catch (Exception ex) {
                    // The original request failure is kept as the cause of the wrapped exception.
                    throw new IOException("刷新令牌失败： " + ex.getMessage(), e);
                }
                attempt++;
            }
        }
        // The loop always returns or throws, so this line is not reached while maxAttempts is
        // positive.
        throw new IOException("已达到最大重试次数");
    }

    // 检查即将过期的令牌
    private void checkAndRefreshToken() throws IOException {
        long currentTime = System.currentTimeMillis();
        // With a token issued at time T, expiration is T + 43,200,000 ms and the threshold is T +
        // 42,900,000, so renewal starts after 11 h 55 min.
        if (currentTime > tokenExpiration - 5 * 60 * 1000) { // 令牌在5分钟内过期
            try {
                accessToken.set(getAccessToken());
                tokenIssueTime = System.currentTimeMillis();
                tokenExpiration = tokenIssueTime + 1000 * 60 * 60 * 12;
                logger.info("令牌已刷新，到期时间： " + new Date(tokenExpiration));
            } catch (Exception e) {
                // Raised inside executeRequestWithRetry's try block, so it is handled like a
                // request failure: a login that fails with 401 puts 401 in this message, which
                // sends it down the retry path.
                throw new IOException("刷新令牌失败： " + e.getMessage());
            }
        }
    }

    // 判断异常是否为令牌过期错误
    private boolean isTokenExpiredError(IOException e) {
        // 检查异常消息
        return e.getMessage().contains("401") || e.getMessage().contains("Unauthorized");
    }

    // 泛型化请求执行
    private <T> T executeRequest(Request request, Class<T> responseType) throws IOException {
        try (Response response = httpClient.newCall(request).execute()) {
            String responseBody = response.body().string();
            logger.info("响应体：" + responseBody);
            if (!response.isSuccessful()) {
                // The message holds the status code and the body, so isTokenExpiredError sees a 401.
                throw new IOException(StrUtil.format("意外的响应码: {} {}", response.code(), responseBody));
            }
            // Jackson parse errors are IOExceptions too, so they reach the retry loop and are
            // rethrown unless their message mentions 401 or Unauthorized.
            return objectMapper.readValue(responseBody, responseType);
        }
    }

    /**
     * Posts form-encoded credentials to /access/token and returns the whole response body as the
     * token; synchronized so that concurrent refreshes log in one at a time.
     */
    public synchronized String getAccessToken() throws Exception {
        // 创建 MediaType 对象，指定请求体的媒体类型
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // 创建请求体对象，传入用户名和密码
        RequestBody body = RequestBody.create(
                mediaType,
                "username=" + URLEncoder.encode(config.getUsername(), StandardCharsets.UTF_8)
                        + "&password=" + URLEncoder.encode(config.getPassword(), StandardCharsets.UTF_8)
        );

        // 构建请求对象
        Request request = new Request.Builder()
                .url(config.getApiUrl() + "/access/token")
                .post(body)
                // 设置请求头中的 Content-Type
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                // 设置请求头中的 Accept
                .addHeader("Accept", "*/*")
                // 设置请求头中的 User-Agent
                .addHeader("User-Agent", "fw-nifi-client/1.0")
                // 设置请求头中的 Connection
                .addHeader("Connection", "keep-alive")
                .build();

        // 执行请求并获取响应
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("获取访问令牌失败，响应码: " + response.code() + " - " + response.message());
            }
            // 获取响应体的字节数据
            byte[] bytes = response.body().bytes();
            // 将字节数据转换为字符串并返回
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private InputStream executeStreamRequest(Request request) throws IOException {
        // Not opened in try-with-resources, because on success the open response backs the stream
        // that is returned.
        Response response = httpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            // 提取错误信息，并关闭响应
            try {
                String responseBody = response.body().string();
                // Uses the same code-and-body message as executeRequest, so a 401 on a stream
                // request also triggers the token refresh and retry.
                throw new IOException("意外的响应码: " + response.code() + " " + responseBody);
            } finally {
                response.close();
            }
        }
        // 返回响应体的输入流，由调用方负责关闭
        return response.body().byteStream();
    }

    /**
     * Lets request lambdas throw the checked IOException, which java.util.function.Supplier does
     * not allow.
     */
    @FunctionalInterface
    private interface IOExceptionRunnable<T> {
        T run() throws IOException;
    }
}

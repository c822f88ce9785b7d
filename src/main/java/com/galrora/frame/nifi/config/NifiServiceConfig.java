/*
 * Spring binds the properties under the nifi prefix onto the three fields through the Lombok
 * setters, and the class also contributes one OkHttpClient bean built with OkHttp's defaults.
 */
package com.galrora.frame.nifi.config;

import lombok.Data;

import okhttp3.OkHttpClient;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * NiFi 连接配置：nifi.api-url、nifi.username、nifi.password
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "nifi")
public class NifiServiceConfig {
    private String apiUrl;
    private String username;
    private String password;

    @Bean
    public OkHttpClient okHttpClient() {
        return new OkHttpClient();
    }
}

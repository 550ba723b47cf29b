/*
 * Uploads a multipart file into the one configured bucket and answers with a JSON object whose url
 * field points at the stored object.
 */
package com.eltavel.sdk.config.minio;

import cn.hutool.json.JSONObject;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;

import java.io.InputStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * MinIO文件上传
 */
@Component
public class MinioUtil {
    private final MinioClient minioClient;
    private final String endpoint;
    private final String bucketName;

    public MinioUtil(@Value("${minio.endpoint}") String endpoint, @Value("${minio.accessKey}") String accessKey,
                     @Value("${minio.secretKey}") String secretKey, @Value("${minio.bucketName}") String bucketName) {
        // The client is built once from the configured endpoint and keys; the endpoint is kept too
        // because upload builds URLs from it.
        this.minioClient = MinioClient.builder().endpoint(endpoint).credentials(accessKey, secretKey).build();
        this.endpoint = endpoint;
        this.bucketName = bucketName;
    }

    /**
     * 以文件名存入桶中，返回文件的url
     */
    public JSONObject upload(MultipartFile file) throws Exception {
        try (InputStream in = file.getInputStream()) {
            // The object key is the file's original name, so a later upload with the same name
            // overwrites the earlier object; the size is known, so part size -1 lets the client
            // choose one.
            minioClient.putObject(PutObjectArgs.builder().bucket(bucketName).object(file.getOriginalFilename())
                    .stream(in, file.getSize(), -1).contentType(file.getContentType()).build());
        }
        // With endpoint E, bucket B and file a.png the url is E/B/a.png.
        return new JSONObject().set("url", endpoint + "/" + bucketName + "/" + file.getOriginalFilename());
    }
}

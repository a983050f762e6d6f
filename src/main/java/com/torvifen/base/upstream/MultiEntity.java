package com.torvifen.base.upstream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data request body, one file part per addPart. The parts are written by
 * httpmime's MultipartEntityBuilder; the body is built once, on first use after the last addPart,
 * so its Content-Type and its content carry the same boundary.
 */
public class MultiEntity implements HttpEntity {

    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private HttpEntity entity;

    /**
     * A file part: Content-Disposition form-data with this name and file name, the stream's bytes
     * as application/octet-stream. The stream is read when the body is written; a null stream
     * throws IllegalArgumentException.
     */
    public void addPart(String name, String fileName, InputStream inputStream) {
        builder.addBinaryBody(name, inputStream, ContentType.DEFAULT_BINARY, fileName);
        entity = null;
    }

    private HttpEntity getEntity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return getEntity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return getEntity().isChunked();
    }

    @Override
    public long getContentLength() {
        return getEntity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return getEntity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return getEntity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return getEntity().getContent();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        getEntity().writeTo(outputStream);
    }

    @Override
    public boolean isStreaming() {
        return getEntity().isStreaming();
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException {
        getEntity().consumeContent();
    }
}

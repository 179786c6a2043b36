/*
 * Stand-in for Aliyun's OSS server, which can't be had here: a small object store on the JDK's HTTP
 * server at 127.0.0.1. It serves a folder whose subfolders are the buckets: PUT /bucket/key stores the
 * body, GET returns it, and a missing bucket or key answers 404 with OSS's XML error. The SDK's
 * signature is not checked.
 * Start: java -cp target/classes org.cocos2dx.stubs.LocalOssServer FOLDER PORT (0: a free port);
 * it prints its endpoint, for the system property oss.endpoint.
 */
package org.cocos2dx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class LocalOssServer {
    private final File root;
    private final HttpServer server;

    public LocalOssServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        String[] path = exchange.getRequestURI().getPath().split("/", 3); // "", bucket, key
        File bucket = new File(root, path[1]);
        File object = new File(bucket, path.length > 2 ? path[2] : "");
        if (!bucket.isDirectory()) {
            error(exchange, requestId, "NoSuchBucket", "The specified bucket does not exist.");
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            object.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            exchange.getResponseHeaders().set("ETag", etag(object));
            exchange.sendResponseHeaders(200, -1);
        } else if (!object.isFile()) {
            error(exchange, requestId, "NoSuchKey", "The specified key does not exist.");
        } else {
            exchange.getResponseHeaders().set("ETag", etag(object));
            // The content type is always octet-stream here, while OSS returns the type stored when
            // the object was uploaded.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, object.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(object.toPath(), out);
            }
        }
        exchange.close();
    }

    private static void error(HttpExchange exchange, String requestId, String code, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + exchange.getLocalAddress().getHostString()
                + "</HostId>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(File object) throws IOException {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(object.toPath()));
            return "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new LocalOssServer(new File(args[0]), Integer.parseInt(args[1])).endpoint());
    }
}

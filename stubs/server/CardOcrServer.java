// Stand-in for the card OCR service that OcrProcessModeHelper posts to (a server that can't be
// had): a small HTTP server on 127.0.0.1, started by the tests and the Start example. It checks
// each request as the service would (POST, path, JSON body with a known cardSide, that side's
// Base64 image and a token, "summary" header = MD5 of body + token) and answers an ErrorCode for a
// bad one. A picture that is no JPEG or shows nothing (all pixels alike) gets a failed OCRResult;
// any other gets "Success" for the side it received, with no warnings unless the
// caller's own warnNext(...) asked for WarnCodes on the next request. It recognises no text.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class CardOcrServer {

    public static final String PATH_CARD = "/ocr/saas/api/cardOcr";

    private final HttpServer httpServer;
    private final List<String> receivedSides = Collections.synchronizedList(new ArrayList<String>());
    private volatile int[] nextWarnCodes;

    private CardOcrServer(HttpServer httpServer) {
        this.httpServer = httpServer;
    }

    public static CardOcrServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final CardOcrServer server = new CardOcrServer(httpServer);
        httpServer.createContext("/", server::handle);
        httpServer.start();
        return server;
    }

    /** Base URL of this server, for the helper's host setting. */
    public String host() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** The next good request is answered with these WarnCodes. */
    public void warnNext(int... warnCodes) {
        nextWarnCodes = warnCodes;
    }

    /** cardSide of every good request, in order. */
    public List<String> receivedSides() {
        return new ArrayList<>(receivedSides);
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
            } else if (!PATH_CARD.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, answer(body, exchange.getRequestHeaders().getFirst("summary")).toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "");
        }
    }

    private JSONObject answer(String body, String summary) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return error(4001, "InvalidParameter: body is not json");
        }
        String side = request.optString("cardSide");
        String token = request.optString("token");
        String image;
        if ("FRONT".equals(side)) {
            image = request.optString("frontImageBase64");
        } else if ("BACK".equals(side)) {
            image = request.optString("backImageBase64");
        } else {
            return error(4001, "InvalidParameter: unknown cardSide '" + side + "'");
        }
        if (image.isEmpty()) {
            return error(4001, "InvalidParameter: no image for " + side);
        }
        if (token.isEmpty()) {
            return error(4001, "InvalidParameter: token is empty");
        }
        if (summary == null || !summary.equals(md5(body + token))) {
            return error(4003, "AuthFailure: summary does not match the body");
        }
        receivedSides.add(side);
        JSONObject ocrResult = new JSONObject().put("CardSide", side);
        byte[] imageBytes;
        try {
            imageBytes = Base64.getDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            imageBytes = new byte[0];
        }
        BufferedImage picture = null;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(imageBytes));
        } catch (IOException e) {
            // answered below as undecodable
        }
        if (picture == null || (imageBytes[0] & 0xff) != 0xff || (imageBytes[1] & 0xff) != 0xd8) {
            ocrResult.put("Code", "FailedOperation.ImageDecodeFailed").put("IntCode", 4002)
                    .put("Message", "image is not a JPEG");
        } else if (isBlank(picture)) {
            ocrResult.put("Code", "FailedOperation.OcrFailed").put("IntCode", 4004)
                    .put("Message", "no card in the image");
        } else {
            JSONArray warnCodes = new JSONArray();
            int[] warn = nextWarnCodes;
            nextWarnCodes = null;
            if (warn != null) {
                for (int code : warn) {
                    warnCodes.put(code);
                }
            }
            ocrResult.put("Code", "Success").put("IntCode", 0).put("Message", "")
                    .put("IDCardInfo", new JSONObject().put("WarnCodes", warnCodes));
        }
        return new JSONObject().put("ErrorCode", 0).put("ErrorMsg", "").put("OCRResult", ocrResult);
    }

    /** A picture whose pixels are all alike (lens covered, empty frame) shows no card. */
    private static boolean isBlank(BufferedImage picture) {
        int min = 255;
        int max = 0;
        for (int y = 0; y < picture.getHeight(); y += 4) {
            for (int x = 0; x < picture.getWidth(); x += 4) {
                int rgb = picture.getRGB(x, y);
                int luma = (((rgb >> 16) & 0xff) * 3 + ((rgb >> 8) & 0xff) * 6 + (rgb & 0xff)) / 10;
                min = Math.min(min, luma);
                max = Math.max(max, luma);
            }
        }
        return max - min < 16;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("ErrorCode", code).put("ErrorMsg", message);
    }

    private static String md5(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static void send(HttpExchange exchange, int status, String response) throws IOException {
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}

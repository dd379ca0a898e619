package com.mitanor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's server (ApiUrls.BASE_URL) on loopback, answering in HttpUtils' envelope:
 * get_country from the region it was started with, config_holiday with the dates it was started
 * with, and user_no_real_name with the birthday read from a resident ID number.
 * Alone: java stubs/com/mitanor/stubs/AuthServer.java PORT REGION DATES...
 */
public class AuthServer {

    public static HttpServer start(int port, String region, String... holidays) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/get_country")) {
                reply(exchange, 1, "ok", "{\"cn\":" + region.equalsIgnoreCase("CN") + "}");
            } else if (path.equals("/config_holiday")) {
                String dates = holidays.length == 0 ? "" : "\"" + String.join("\",\"", holidays) + "\"";
                reply(exchange, 1, "ok", "{\"holiday_periods\":[" + dates + "]}");
            } else if (path.equals("/user_no_real_name") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String name = field(body, "name");
                LocalDate birthDate = birthDate(field(body, "id_card"));
                if (name.isEmpty()) {
                    reply(exchange, 1001, "请输入真实姓名", null);
                } else if (birthDate == null) {
                    reply(exchange, 1001, "身份证号码错误", null);
                } else {
                    long seconds = birthDate.atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond();
                    reply(exchange, 1, "ok", "{\"birthday\":\"" + seconds + "\"}");
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The birth date at characters 7-14 of an 18-character resident ID number, or null. */
    private static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now(ZoneOffset.ofHours(8))) ? null : date;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void reply(HttpExchange exchange, int code, String msg, String data) throws IOException {
        String json = "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] holidays = new String[Math.max(args.length - 2, 0)];
        System.arraycopy(args, 2, holidays, 0, holidays.length);
        start(Integer.parseInt(args[0]), args[1], holidays);
        System.out.println("AuthServer on http://127.0.0.1:" + args[0] + "/");
    }
}

// Stand-in for the app's account server: accounts and SMS codes kept in memory, each SMS printed on standard output.
// Run with `java stubs/UserServer.java [port]` (8080 by default); replies {"status": int, "data": string}, 2002 on success.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UserServer {

    private static final Map<String, String> userPasswords = new HashMap<>();
    private static final Map<String, String> phonePasswords = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            byte[] body = handle(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("UserServer listening on localhost:" + port);
    }

    private static String reply(int status, String message) {
        return "{\"status\":" + status + ",\"data\":\"" + message + "\"}";
    }

    private static synchronized String handle(String path, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String password = form.getOrDefault("password", "");
        boolean registered = phonePasswords.containsKey(phone);
        switch (path) {
            case "/getCode":
                String captchaType = form.get("captchaType");
                if ("1".equals(captchaType) && registered) {
                    return reply(4001, "该手机号已注册");
                }
                if ("2".equals(captchaType) && !registered) {
                    return reply(4002, "该手机号尚未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS " + phone + " " + code);
                return reply(2002, "验证码已发送");
            case "/checkCode":
                boolean right = codes.containsKey(phone) && codes.get(phone).equals(form.get("code"));
                return right ? reply(2002, "验证码正确") : reply(4003, "验证码错误");
            case "/register":
                if (userPasswords.putIfAbsent(form.getOrDefault("userName", ""), password) != null) {
                    return reply(4004, "该用户名已被使用");
                }
                return reply(2002, "注册成功");
            case "/registerPhone":
                if (registered) {
                    return reply(4001, "该手机号已注册");
                }
                phonePasswords.put(phone, password);
                return reply(2002, "注册成功");
            case "/findPwd":
                if (!registered) {
                    return reply(4002, "该手机号尚未注册");
                }
                phonePasswords.put(phone, password);
                return reply(2002, "密码已重置");
            default:
                return reply(4040, "未知的请求");
        }
    }
}

package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The web pages that the app fetches with plain GETs (UrlRequest): UserApi's agreement pages
 * (agreement/...html, whose Last-Modified header AccountManager.checkPrivacyAgreementUpdate
 * compares), app-page/... and help/... . The server serves what Store.putPage has published,
 * with its time of publication as Last-Modified; any other page is 404.
 */
public class PageEndpoints {

    private final Store store;

    private PageEndpoints(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        PageEndpoints p = new PageEndpoints(server.store());
        server.raw("agreement/", p::page);
        server.raw("app-page/", p::page);
        server.raw("help/", p::page);
    }

    void page(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Store.Page page = store.page(path);
        if (page == null) {
            BackendServer.send(exchange, 404, "text/plain; charset=UTF-8", ("no page /" + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(page.published)));
        BackendServer.send(exchange, 200, "text/html; charset=UTF-8", page.html.getBytes(StandardCharsets.UTF_8));
    }
}

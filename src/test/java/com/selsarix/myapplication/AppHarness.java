package com.selsarix.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import standin.Backend;
import standin.Device;

/**
 * Shared setup of the app's tests: a fresh backend stand-in behind MainActivity.BASEURL, its clock
 * at 13:00 (inside the seeded opening hours), and the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String PHONE = "09121234567";
    protected final Context context = RuntimeEnvironment.getApplication();
    protected Backend backend;
    /** The paths that the servers of serve() were sent, in order. */
    protected final List<String> served = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    @Before
    public void startBackend() throws IOException {
        Device.startProcess();
        backend = Backend.start();
        backend.setNow(LocalDateTime.of(2026, 12, 17, 13, 0));
        MainActivity.BASEURL = backend.baseUrl();
        MainActivity.choosedFoods = new ArrayList<>();
        MainActivity.MainSBM = new SaleBasketModel();
        MainActivity.workTimes.clear();
        MainActivity.PeykPrice = 0;
        MainActivity.WEBUT = "";
    }

    @After
    public void stopBackend() {
        backend.stop();
        for (HttpServer server : servers) server.stop(0);
    }

    /** A tiny server in the stand-in's place that answers each path with reply(path); returns its base URL. */
    protected String serve(Function<String, String> reply) throws IOException {
        return serveBytes(path -> reply.apply(path).getBytes(StandardCharsets.UTF_8));
    }

    /** A server that answers each path of held with the stand-in's food1.png once that path's future completes. */
    protected String holdImages(Map<String, CompletableFuture<Void>> held) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("stubs/backend/data/img/food1.png"));
        return serveBytes(path -> {
            held.get(path).join();
            return png;
        });
    }

    private String serveBytes(Function<String, byte[]> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            byte[] body = reply.apply(path);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Posts JSON straight to the stand-in, as another install of the app would; returns its reply. */
    protected String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A registered user who has signed in on this phone, as Conf_Number leaves the profile. */
    protected void signedIn(String name, String lastName) {
        backend.addUser(PHONE, name, lastName, "");
        new ProfileModel(1, name, lastName, "", PHONE, "1234", "0").insertIntoDatabse(context);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view under root that shows this text. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("nothing shows \"" + text + "\"");
        view.performClick();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

// Stand-in for the company's realtime server (socket.io), which ApplicationService connects to at
// driverapp.realtime.url: a served Socket.IO server (io.socket:socket.io-server on Jetty) that lets in
// a connection whose query "authorization" is a live token of the backend stand-in, and prints each
// event it receives with its payload.
package stub.realtime;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.http.pathmap.ServletPathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import stub.backend.DispatchServer;

public class RealtimeServer {
    private final Server jetty;
    private final EngineIoServer engine;
    /** Every line printed, in order, for a test to read. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private RealtimeServer(int port, DispatchServer backend) throws Exception {
        EngineIoServerOptions options = EngineIoServerOptions.newFromDefault().setAllowSyncPolling(true);
        options.setHandshakeInterceptor((query, headers) -> {
            boolean ok = backend.validToken(query.get("authorization"));
            print("handshake authorization=" + query.get("authorization") + (ok ? " accepted" : " refused"));
            return ok;
        });
        engine = new EngineIoServer(options);
        new SocketIoServer(engine).namespace("/").on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            String token = socket.getInitialQuery().get("authorization");
            print("connected authorization=" + token);
            socket.registerAllEventListener((event, data) -> print(event + " " + Arrays.toString(data) + " authorization=" + token));
        });

        jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engine.handleRequest(new HttpServletRequestWrapper(request) {
                    @Override
                    public boolean isAsyncSupported() {
                        return false;
                    }
                }, response);
            }
        }), "/socket.io/*");
        NativeWebSocketServletContainerInitializer.configure(context, (servletContext, websockets) ->
                websockets.addMapping(new ServletPathSpec("/socket.io/*"), (request, response) -> new JettyWebSocketHandler(engine)));
        WebSocketUpgradeFilter.configure(context);
        jetty.setHandler(context);
        jetty.start();
    }

    public static RealtimeServer start(int port, DispatchServer backend) {
        try {
            return new RealtimeServer(port, backend);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            jetty.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        engine.shutdown();
    }

    private void print(String line) {
        printed.add(line);
        System.out.println("realtime: " + line);
    }

    /** The backend stand-in and this one: [backend port [realtime port [data file]]], by default 8089, 8090. */
    public static void main(String[] args) {
        DispatchServer backend = DispatchServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 2 ? args[2] : "stubs/backend/data.json"));
        RealtimeServer realtime = start(args.length > 1 ? Integer.parseInt(args[1]) : 8090, backend);
        System.out.println("Dispatch stand-in on http://127.0.0.1:" + backend.port() + "/, realtime stand-in on http://127.0.0.1:" + realtime.port());
    }
}

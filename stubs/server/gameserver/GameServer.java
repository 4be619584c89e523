package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server, which can't be reached here: a small HTTP server on 127.0.0.1
 * that answers every /movile/*.android path the app calls, from its own small data. Parameters
 * come AES-encrypted as the app's Security writes them; a session is known by p2, the player id
 * under the key that the login handed out, and a request it can't place gets a 401.
 */
public class GameServer {

    static final String LLAVE_LOGIN = "<AES_KEY>";
    static final int POR_PAGINA = 10;
    static final double RADIO_KM = 25;
    static final Object[][] SUCURSALES = {
            {"Sucursal Centro", 19.4326, -99.1332},
            {"Sucursal Roma", 19.4180, -99.1620},
            {"Sucursal Coyoacán", 19.3500, -99.1620},
            {"Sucursal Guadalajara", 20.6767, -103.3475}};

    /** What the server keeps of a player. */
    public static class Jugador {
        public final long id;
        public final String usuario;
        public final String telefono;
        public String nip;
        public String token;
        public String terminal;
        public String llave;
        public boolean sesionAbierta;
        public final JSONObject perfil = new JSONObject();
        public final JSONObject servicios = new JSONObject();
        final List<JSONObject> juegos = new ArrayList<>();
        final List<JSONObject> tickets = new ArrayList<>();
        final List<JSONObject> notificaciones = new ArrayList<>();
        final List<JSONObject> cupones = new ArrayList<>();

        Jugador(long id, String usuario, String nip, String telefono) throws Exception {
            this.id = id;
            this.usuario = usuario;
            this.nip = nip;
            this.telefono = telefono;
            perfil.put("nombre", usuario).put("apellidoPaterno", "López").put("apellidoMaterno", "Ruiz")
                    .put("email", usuario + "@correo.example").put("telefono", telefono).put("fechaNacimiento", "05-03-1990");
            servicios.put("telegram", false).put("appRedjys", true).put("email", false).put("sms", true);
        }
    }

    /** Paths called, oldest first. */
    public final List<String> llamadas = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Jugador> jugadores = new HashMap<>();
    private final List<String> registrados = new ArrayList<>();
    private final HttpServer http;
    private int terminales = 0;

    private GameServer() throws Exception {
        Jugador ana = new Jugador(7, "ana", "1234", "5512345678");
        String[] nombres = {"Melate", "Chispazo", "Tris"};
        for (int i = 1; i <= 12; i++) {
            boolean ganado = i % 4 == 0;
            ana.juegos.add(new JSONObject().put("id", 1000 + i).put("juego", nombres[i % 3]).put("cupon", "C" + (1000 + i))
                    .put("fechaRegistro", "2026-11-" + (10 + i)).put("monto", "20.00").put("montoPremio", ganado ? "500.00" : "0.00")
                    .put("juegoGanado", ganado ? "Ganado" : "Perdido").put("sucursal", SUCURSALES[i % 3][0]).put("autorizacion", "A" + (1000 + i)));
            ana.notificaciones.add(new JSONObject().put("id", 200 + i).put("fechaRegistro", "2026-11-" + (10 + i))
                    .put("mensaje", "Resultado del sorteo " + (3100 + i) + ": 05-12-" + (20 + i)).put("leido", i <= 3));
        }
        for (int i = 1; i <= 3; i++) {
            ana.cupones.add(new JSONObject().put("id", 300 + i).put("fechaRegistro", "2026-12-0" + i)
                    .put("mensaje", "Cupón " + i + ": un boleto de Tris gratis").put("leido", false));
        }
        String[] tipos = {"Compra", "Cupón", "Pago", "Pago"};
        for (int i = 0; i < tipos.length; i++) {
            ana.tickets.add(new JSONObject().put("id", 501 + i).put("fechaRegistro", "2026-12-1" + i).put("monto", "20.00")
                    .put("tipo", tipos[i]).put("idJugadorTransaccion", 9001 + i));
        }
        jugadores.put(ana.usuario, ana);
        Jugador beto = new Jugador(8, "beto", "4321", "5587654321");
        jugadores.put(beto.usuario, beto);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/movile/", this::atender);
        http.start();
    }

    public static GameServer start() throws Exception {
        return new GameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Jugador jugador(String usuario) {
        return jugadores.get(usuario);
    }

    private void atender(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        String nombre = ruta.substring("/movile/".length()).replace(".android", "");
        llamadas.add(nombre);
        try {
            Map<String, String> p = formulario(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject respuesta;
            synchronized (this) {
                if (nombre.equals("login")) {
                    respuesta = login(p);
                } else if (nombre.equals("recuperacionNip")) {
                    respuesta = recuperarNip(descifrar(p.get("p3"), LLAVE_LOGIN));
                } else if (nombre.equals("registroNuevoJugador")) {
                    respuesta = registrar(descifrar(p.get("p3"), LLAVE_LOGIN), descifrar(p.get("p4"), LLAVE_LOGIN));
                } else {
                    Jugador jugador = sesion(p.get("p2"));
                    if (nombre.equals("logout")) {
                        // leaving a session that is already closed is no fault
                        respuesta = new JSONObject();
                        if (jugador != null) {
                            jugador.sesionAbierta = false;
                        }
                    } else if (jugador == null) {
                        responder(exchange, 401, "Tu sesión no es válida, vuelve a entrar");
                        return;
                    } else {
                        respuesta = conSesion(nombre, jugador, p);
                    }
                }
            }
            if (respuesta == null) {
                responder(exchange, 404, "No existe " + ruta);
            } else {
                responder(exchange, 200, respuesta.toString());
            }
        } catch (Exception e) {
            responder(exchange, 500, "Error del servidor: " + e);
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        Jugador jugador = jugadores.get(descifrar(p.get("p1"), LLAVE_LOGIN));
        String terminal = descifrar(p.get("p3"), LLAVE_LOGIN);
        if (jugador == null || !jugador.nip.equals(descifrar(p.get("p2"), LLAVE_LOGIN))) {
            return new JSONObject().put("codigo", 2).put("mensaje", "Usuario o NIP incorrecto");
        }
        if (!terminal.isEmpty() && !terminal.equals(jugador.terminal)) {
            return new JSONObject().put("codigo", 100);
        }
        int codigo = 1;
        if (terminal.isEmpty()) {
            codigo = 0;
            jugador.terminal = "T" + (++terminales);
            jugador.llave = UUID.randomUUID().toString().substring(0, 16);
        }
        String token = descifrar(p.get("p4"), LLAVE_LOGIN);
        if (!token.isEmpty()) {
            jugador.token = token;
        }
        jugador.sesionAbierta = true;
        return new JSONObject().put("codigo", codigo).put("terminalID", jugador.terminal).put("jugadorId", String.valueOf(jugador.id))
                .put("preShareKey", jugador.llave).put("fechaRegistro", LocalDate.now().toString())
                .put("usuarioId", "U" + jugador.id).put("usuario", jugador.usuario);
    }

    private JSONObject recuperarNip(String telefono) throws Exception {
        for (Jugador jugador : jugadores.values()) {
            if (jugador.telefono.equals(telefono)) {
                return new JSONObject().put("mensaje", "Te enviamos tu NIP por SMS al " + telefono);
            }
        }
        return new JSONObject().put("mensaje", "El teléfono " + telefono + " no está registrado");
    }

    private JSONObject registrar(String telefono, String compania) throws Exception {
        boolean existe = registrados.contains(telefono);
        for (Jugador jugador : jugadores.values()) {
            existe |= jugador.telefono.equals(telefono);
        }
        if (existe) {
            return new JSONObject().put("mensaje", "El teléfono " + telefono + " ya está registrado");
        }
        registrados.add(telefono);
        return new JSONObject().put("mensaje", "Te enviamos un SMS al " + telefono + " (compañía " + compania + ") para terminar tu registro");
    }

    private Jugador sesion(String p2) {
        for (Jugador jugador : jugadores.values()) {
            try {
                if (jugador.sesionAbierta && descifrar(p2, jugador.llave).equals(String.valueOf(jugador.id))) {
                    return jugador;
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // p2 was written under another key
            }
        }
        return null;
    }

    private JSONObject conSesion(String nombre, Jugador j, Map<String, String> p) throws Exception {
        switch (nombre) {
            case "obtenerDatosJugador":
                return new JSONObject().put("respuesta", j.perfil);
            case "actualizarDatosJugador":
                String[] campos = {"nombre", "apellidoPaterno", "apellidoMaterno", "email", "telefono", "fechaNacimiento"};
                for (int i = 0; i < campos.length; i++) {
                    j.perfil.put(campos[i], descifrar(p.get("p" + (i + 3)), j.llave));
                }
                return new JSONObject().put("mensaje", "Tus datos se actualizaron");
            case "actualizarSeguridad":
                String nuevo = descifrar(p.get("p4"), j.llave);
                if (!j.nip.equals(descifrar(p.get("p3"), j.llave))) {
                    return new JSONObject().put("codigo", 1).put("mensaje", "El NIP anterior no es correcto");
                }
                if (!nuevo.equals(descifrar(p.get("p5"), j.llave))) {
                    return new JSONObject().put("codigo", 2).put("mensaje", "Los NIP nuevos no coinciden");
                }
                j.nip = nuevo;
                return new JSONObject().put("codigo", 0).put("mensaje", "Tu NIP se cambió");
            case "obtenerJuegos":
                return new JSONObject().put("listaJuegos", pagina(j.juegos, p, j)).put("total", j.juegos.size());
            case "ticketJuego":
                JSONObject juego = buscar(j.juegos, Long.parseLong(p.get("p3")));
                return new JSONObject().put("mostrarJuego", new JSONObject().put("sucursal", juego.get("sucursal"))
                        .put("fecha", juego.get("fechaRegistro")).put("noTicket", juego.get("autorizacion")).toString());
            case "obtenerNotificaciones":
                return mensajes(j.notificaciones, p, j);
            case "getCupon":
                return mensajes(j.cupones, p, j);
            case "notificacionMostrar":
                long id = Long.parseLong(descifrar(p.get("p3"), j.llave));
                List<JSONObject> lista = id > 300 ? j.cupones : j.notificaciones;
                JSONObject mensaje = buscar(lista, id).put("leido", true);
                return new JSONObject().put("totalMensajes", String.valueOf(noLeidos(lista)))
                        .put("mostrarMensaje", new JSONObject().put("fecha", mensaje.get("fechaRegistro")).put("mensaje", mensaje.get("mensaje")));
            case "obtenerTickets":
                return new JSONObject().put("listaTickets", pagina(j.tickets, p, j)).put("total", j.tickets.size());
            case "ticketJuegoConstancia":
                return new JSONObject().put("mapTicket", ticket(j, p.get("p3"), p.get("p4")));
            case "ticketJuegoPago":
                return new JSONObject().put("mapTicket", ticket(j, descifrar(p.get("p3"), j.llave), descifrar(p.get("p4"), j.llave)));
            case "actualizarMensajeria":
                if ("true".equals(p.get("get"))) {
                    return new JSONObject(j.servicios.toString());
                }
                j.servicios.put("email", Boolean.parseBoolean(descifrar(p.get("p4"), j.llave)))
                        .put("appRedjys", Boolean.parseBoolean(descifrar(p.get("p6"), j.llave)));
                return new JSONObject().put("servicios", j.servicios);
            case "getSucusales":
                return new JSONObject().put("markers", sucursales(Double.parseDouble(descifrar(p.get("p4"), j.llave)),
                        Double.parseDouble(descifrar(p.get("p3"), j.llave))));
            default:
                return null;
        }
    }

    private static JSONObject mensajes(List<JSONObject> lista, Map<String, String> p, Jugador j) throws Exception {
        return new JSONObject().put("listaNotificaciones", pagina(lista, p, j)).put("totalMensajes", noLeidos(lista)).put("total", lista.size());
    }

    private static int noLeidos(List<JSONObject> lista) throws Exception {
        int total = 0;
        for (JSONObject mensaje : lista) {
            total += mensaje.getBoolean("leido") ? 0 : 1;
        }
        return total;
    }

    private static JSONArray pagina(List<JSONObject> lista, Map<String, String> p, Jugador j) throws Exception {
        int inicio = Integer.parseInt(descifrar(p.get("p3"), j.llave)) * POR_PAGINA;
        return new JSONArray(lista.subList(Math.min(inicio, lista.size()), Math.min(inicio + POR_PAGINA, lista.size())));
    }

    private static JSONObject buscar(List<JSONObject> lista, long id) throws Exception {
        for (JSONObject elemento : lista) {
            if (elemento.getLong("id") == id) {
                return elemento;
            }
        }
        throw new IllegalArgumentException("No existe el id " + id);
    }

    /** The purchase record and the payout of one ticket, as JSON text. */
    private static String ticket(Jugador j, String id, String transaccion) throws Exception {
        JSONObject ticket = buscar(j.tickets, Long.parseLong(id));
        if (ticket.getLong("idJugadorTransaccion") != Long.parseLong(transaccion)) {
            throw new IllegalArgumentException("La transacción " + transaccion + " no es del ticket " + id);
        }
        String tipo = ticket.getString("tipo");
        JSONObject mapa = new JSONObject().put("nombreJuego", "Melate").put("noTicket", "TK" + id).put("noSorteo", "3120")
                .put("numeroJugado", "05-12-25").put("numeroGanado", "05-12-33").put("terminal", j.terminal)
                .put("noTransaccion", transaccion).put("fechaCompra", ticket.get("fechaRegistro")).put("cuenta", "U" + j.id)
                .put("montoParticipacion", ticket.get("monto")).put("totalPagadoLetra", "VEINTE PESOS 00/100 M.N.")
                .put("nip", tipo.equals("Compra") ? "8765" : JSONObject.NULL);
        if (tipo.equals("Compra")) {
            mapa.put("winamount", "150.00");
        }
        if (tipo.equals("Pago")) {
            boolean conImpuestos = ticket.getLong("id") % 2 == 0;
            mapa.put("formatoTicketPago", conImpuestos ? "2" : "1").put("resultadoSorteo", "1000.00").put("deducciones", "100.00")
                    .put("impuestoFederalRetenido", "10.00").put("impuestoEstatalRetenido", "60.00")
                    .put("totalPagado", conImpuestos ? "930.00" : "900.00").put("totalPagadoLetra", "NOVECIENTOS PESOS 00/100 M.N.");
        }
        return mapa.toString();
    }

    /** Branches within RADIO_KM of the point, nearest first. */
    private static JSONArray sucursales(double latitud, double longitud) throws Exception {
        List<Object[]> cerca = new ArrayList<>();
        for (Object[] sucursal : SUCURSALES) {
            double km = distanciaKm(latitud, longitud, (Double) sucursal[1], (Double) sucursal[2]);
            if (km <= RADIO_KM) {
                cerca.add(new Object[]{km, sucursal});
            }
        }
        cerca.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JSONArray markers = new JSONArray();
        for (Object[] par : cerca) {
            Object[] sucursal = (Object[]) par[1];
            markers.put(new JSONObject().put("titulo", sucursal[0]).put("lat", sucursal[1]).put("lng", sucursal[2]));
        }
        return markers;
    }

    private static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Security's scheme, read back: Base64 of AES (ECB, PKCS5) under the key's SHA-256, first 16 bytes. */
    static String descifrar(String valor, String llave) throws GeneralSecurityException {
        if (valor == null || valor.isEmpty()) {
            return "";
        }
        byte[] llaveAes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(llave.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(llaveAes, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(valor)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> formulario(String cuerpo) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return parametros;
    }

    private static void responder(HttpExchange exchange, int codigo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (codigo == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = exchange.getResponseBody()) {
            salida.write(bytes);
        }
    }
}

/*
 * ServidorJuego: a stand-in for the game's HTTP server, NOT the real server. It answers
 * recibe.php?ac=..., the POST to recibe.php, peticion.php?x=1 and img/NAME from state kept in
 * memory and built only from the requests it gets, as MTConsulta sends them.
 * It listens on 127.0.0.1 only. Tests start it in-process with ServidorJuego.iniciar(0, ...).
 *
 * To start it by hand (JDK 17, nothing else needed):
 *   javac -d /tmp/servidor stubs/server/servidor/ServidorJuego.java
 *   java -cp /tmp/servidor servidor.ServidorJuego [port [codesFile [imageFolder]]]
 * The port defaults to 8080; codesFile has one "CODE;value" a line (value: credits or packNN);
 * imageFolder is served under img/. It prints its URL and runs until stopped.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorJuego {

	static class Jugador {
		String nombre, pais = "", idioma = "", grupo = "", avatar = "defecto", codigo, codigoUsado;
		int total, mejor;
	}

	static class Reto {
		int id, puntos1, puntos2;
		String user1, user2, tipo, avatar1, avatar2, estado1 = "jugando", estado2 = "pendiente";
	}

	static class Participante {
		String nombre;
		Integer puntos; // null until that player's points arrive
	}

	static class Partida {
		int id, j, f, p, t;
		String creador, codigo;
		boolean privada;
		List<Participante> jugadores = new ArrayList<>();

		int jugados() {
			int n = 0;
			for (Participante pa : jugadores) if (pa.puntos != null) n++;
			return n;
		}
		boolean acabada() { return jugados() >= j; }
		String estado() { return acabada() ? "fin" : "abierta"; }
		boolean tiene(String u) {
			for (Participante pa : jugadores) if (pa.nombre.equals(u)) return true;
			return false;
		}
	}

	static final String[] ENTIDADES = ("nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
			+ "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest "
			+ "Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml "
			+ "ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig "
			+ "agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
			+ "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml").split(" ");
	static final String LETRAS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final HttpServer servidor;
	private final ExecutorService ejecutor;
	private final File imagenes;
	private final Random azar = new Random();

	private final List<Jugador> jugadores = new ArrayList<>();
	private final List<Reto> retos = new ArrayList<>();
	private final List<Partida> partidasMp = new ArrayList<>();
	private final Set<String> codigos = new HashSet<>();
	private final Map<String, String> promos = new LinkedHashMap<>(); // CODE upper-case -> value
	private final Map<String, Set<String>> promosUsados = new HashMap<>();
	private final Map<String, Map<String, Integer>> votos = new HashMap<>();
	private final List<String> sugerencias = new ArrayList<>();
	private final List<String> partidas = new ArrayList<>();
	private final List<String> creditos = new ArrayList<>();
	private final List<String> compras = new ArrayList<>();

	private ServidorJuego(int puerto, File codigosPromo, File imagenes) throws IOException {
		this.imagenes = imagenes;
		if (codigosPromo != null) {
			for (String linea : Files.readAllLines(codigosPromo.toPath(), StandardCharsets.UTF_8)) {
				int k = linea.indexOf(';');
				if (linea.trim().startsWith("#") || k <= 0) continue;
				promos.put(linea.substring(0, k).trim().toUpperCase(Locale.ROOT), linea.substring(k + 1).trim());
			}
		}
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
		ejecutor = Executors.newCachedThreadPool(r -> {
			Thread h = new Thread(r, "ServidorJuego");
			h.setDaemon(true);
			return h;
		});
		servidor.setExecutor(ejecutor);
		servidor.createContext("/", this::atender);
		servidor.start();
	}

	public static ServidorJuego iniciar(int puerto, File codigos, File imagenes) throws IOException {
		return new ServidorJuego(puerto, codigos, imagenes);
	}

	public int puerto() { return servidor.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + puerto() + "/"; }

	public void parar() {
		servidor.stop(0);
		ejecutor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ServidorJuego s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? new File(args[1]) : null, args.length > 2 ? new File(args[2]) : null);
		System.out.println(s.url());
	}

	// ---- read-only views for tests ----

	/** Registered player names, in registration order. */
	public synchronized List<String> usuarios() {
		List<String> l = new ArrayList<>();
		for (Jugador j : jugadores) l.add(j.nombre);
		return l;
	}
	/** Bands suggested with ac=r, decoded. */
	public synchronized List<String> sugerencias() { return new ArrayList<>(sugerencias); }
	/** How many ac=9 votes with a=accion arrived for idu=usuario. */
	public synchronized int votos(String usuario, String accion) {
		Map<String, Integer> m = votos.get(usuario);
		return m == null || m.get(accion) == null ? 0 : m.get(accion);
	}
	/** peticion.php?x=1 records, each "user;country;difficulty". */
	public synchronized List<String> partidas() { return new ArrayList<>(partidas); }
	/** ac=r1 records, each "user;cred". */
	public synchronized List<String> creditos() { return new ArrayList<>(creditos); }
	/** ac=r3 records, each "user;pack;price". */
	public synchronized List<String> compras() { return new ArrayList<>(compras); }

	// ---- HTTP ----

	private void atender(HttpExchange ex) throws IOException {
		try {
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			String ruta = ex.getRequestURI().getRawPath();
			String consulta = ex.getRequestURI().getRawQuery();
			byte[] respuesta = new byte[0];
			String tipo = "text/plain; charset=utf-8";
			if (ruta.equals("/recibe.php")) {
				String texto = "POST".equalsIgnoreCase(ex.getRequestMethod())
						? recibePost(parametros(new String(cuerpo, StandardCharsets.ISO_8859_1)))
						: recibe(parametros(consulta));
				respuesta = texto.getBytes(StandardCharsets.UTF_8);
			} else if (ruta.equals("/peticion.php")) {
				respuesta = peticion(parametros(consulta)).getBytes(StandardCharsets.UTF_8);
			} else if (ruta.startsWith("/img/") && imagenes != null) {
				File f = new File(imagenes, decodifica(ruta.substring(5), false));
				String base = imagenes.getCanonicalPath() + File.separator;
				if (f.isFile() && f.getCanonicalPath().startsWith(base)) {
					respuesta = Files.readAllBytes(f.toPath());
					tipo = Files.probeContentType(f.toPath());
					if (tipo == null) tipo = "application/octet-stream";
				}
			}
			ex.getResponseHeaders().set("Content-Type", tipo);
			ex.sendResponseHeaders(200, respuesta.length == 0 ? -1 : respuesta.length);
			if (respuesta.length > 0) {
				try (OutputStream os = ex.getResponseBody()) { os.write(respuesta); }
			}
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Splits a urlencoded query or form body into its fields, decoded. */
	static Map<String, String> parametros(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String par : s.split("&")) {
			if (par.isEmpty()) continue;
			int k = par.indexOf('=');
			String clave = decodifica(k < 0 ? par : par.substring(0, k), true);
			if (!m.containsKey(clave)) m.put(clave, k < 0 ? "" : decodifica(par.substring(k + 1), true));
		}
		return m;
	}

	/**
	 * Decodes %XX as UTF-8 bytes. Raw characters up to U+00FF count as the bytes they came from
	 * (the server reads the request line as ISO-8859-1), so raw UTF-8 and raw Latin-1 both work.
	 */
	static String decodifica(String s, boolean masEsEspacio) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int h1 = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int h2 = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (c == '%' && h1 >= 0 && h2 >= 0) {
				b.write(h1 * 16 + h2);
				i += 2;
			} else if (c == '+' && masEsEspacio) b.write(' ');
			else if (c < 256) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		byte[] bytes = b.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/** Non-ASCII letters as HTML entities (named for Latin-1, numeric beyond). */
	static String entidades(String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(c -> {
			if (c < 128) sb.append((char) c);
			else if (c >= 0xA0 && c <= 0xFF) sb.append('&').append(ENTIDADES[c - 0xA0]).append(';');
			else sb.append("&#").append(c).append(';');
		});
		return sb.toString();
	}

	static String v(Map<String, String> q, String clave) {
		String s = q.get(clave);
		return s == null ? "" : s.trim();
	}

	static int entero(String s) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
	}

	// ---- state ----

	private Jugador busca(String nombre) {
		for (Jugador j : jugadores) if (j.nombre.equals(nombre)) return j;
		return null;
	}

	private Jugador alta(String nombre) {
		Jugador j = new Jugador();
		j.nombre = nombre;
		jugadores.add(j);
		return j;
	}

	/** The player, registered where unknown; null for an empty name. */
	private Jugador buscaOAlta(String nombre) {
		if (nombre.isEmpty()) return null;
		Jugador j = busca(nombre);
		return j != null ? j : alta(nombre);
	}

	private String codigoNuevo() {
		String c;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) sb.append(LETRAS.charAt(azar.nextInt(LETRAS.length())));
			c = sb.toString();
		} while (!codigos.add(c));
		return c;
	}

	private String renombra(String viejo, String nuevo, String pais, String idioma, String grupo) {
		if (nuevo.isEmpty() || (!nuevo.equals(viejo) && busca(nuevo) != null)) return "0";
		Jugador j = busca(viejo);
		if (j == null) j = alta(nuevo);
		else if (!nuevo.equals(viejo)) {
			j.nombre = nuevo;
			for (Reto r : retos) {
				if (r.user1.equals(viejo)) r.user1 = nuevo;
				if (r.user2.equals(viejo)) r.user2 = nuevo;
			}
			for (Partida pa : partidasMp) {
				if (pa.creador.equals(viejo)) pa.creador = nuevo;
				for (Participante pj : pa.jugadores) if (pj.nombre.equals(viejo)) pj.nombre = nuevo;
			}
			for (Set<String> usados : promosUsados.values()) if (usados.remove(viejo)) usados.add(nuevo);
			if (votos.containsKey(viejo)) votos.put(nuevo, votos.remove(viejo));
		}
		j.pais = pais;
		j.idioma = idioma;
		j.grupo = grupo;
		return "1";
	}

	private synchronized String recibePost(Map<String, String> f) {
		if (!f.containsKey("3")) return "";
		return renombra(v(f, "a"), v(f, "3"), v(f, "pais"), v(f, "idioma"), v(f, "grupo"));
	}

	private synchronized String peticion(Map<String, String> q) {
		if (v(q, "x").equals("1")) partidas.add(v(q, "u") + ";" + v(q, "p") + ";" + v(q, "d"));
		return "";
	}

	private synchronized String recibe(Map<String, String> q) {
		String u = v(q, "u");
		switch (v(q, "ac")) {
		case "n": {
			String nombre = u;
			if (u.isEmpty() || busca(u) != null) {
				String base = u.isEmpty() ? "jugador" : u;
				int n = 1;
				while (busca(base + n) != null) n++;
				nombre = base + n;
			}
			Jugador j = alta(nombre);
			j.pais = v(q, "p");
			j.idioma = v(q, "i");
			return nombre;
		}
		case "2":
			return renombra(v(q, "a"), v(q, "d"), v(q, "p"), v(q, "i"), v(q, "g"));
		case "m": {
			Jugador j = buscaOAlta(u);
			if (j != null) {
				int p = entero(v(q, "p"));
				j.total += p;
				j.mejor = Math.max(j.mejor, p);
			}
			return "";
		}
		case "3": {
			String t = v(q, "t");
			if (!t.equals("1") && !t.equals("2")) return "";
			List<Jugador> l = new ArrayList<>(jugadores);
			l.sort(Comparator.comparingInt((Jugador j) -> t.equals("1") ? j.mejor : j.total).reversed());
			List<String> filas = new ArrayList<>();
			for (Jugador j : l)
				filas.add(j.nombre + "%%" + j.pais + "%%" + (t.equals("1") ? j.mejor : j.total) + "%%" + entidades(j.grupo));
			return String.join(";;", filas);
		}
		case "82": {
			Jugador j = busca(v(q, "idu"));
			return j == null ? "" : j.total + "%%" + j.pais + "%%" + entidades(j.grupo);
		}
		case "r":
			if (!v(q, "g").isEmpty()) sugerencias.add(v(q, "g"));
			return "";
		case "p": {
			Jugador j = buscaOAlta(u);
			if (j != null && !v(q, "a").isEmpty()) j.avatar = v(q, "a");
			return "";
		}
		case "9":
			votos.computeIfAbsent(v(q, "idu"), k -> new HashMap<>()).merge(v(q, "a"), 1, Integer::sum);
			return "";
		case "g": {
			Jugador j = buscaOAlta(u);
			if (j == null) return "";
			if (j.codigo == null) j.codigo = codigoNuevo();
			return j.codigo;
		}
		case "h": {
			Jugador j = busca(u);
			return j == null || j.codigoUsado == null ? "-" : j.codigoUsado;
		}
		case "i": {
			Jugador j = buscaOAlta(u);
			if (j == null || j.codigoUsado != null) return "-";
			for (Jugador otro : jugadores) {
				if (otro != j && otro.codigo != null && otro.codigo.equalsIgnoreCase(v(q, "c"))) {
					j.codigoUsado = otro.codigo;
					return otro.codigo;
				}
			}
			return "-";
		}
		case "r1":
			creditos.add(u + ";" + v(q, "cred"));
			return "";
		case "r3":
			compras.add(u + ";" + v(q, "k") + ";" + v(q, "p"));
			return "";
		case "r2": {
			String codigo = v(q, "g").toUpperCase(Locale.ROOT);
			if (!promos.containsKey(codigo)) return "no";
			if (!promosUsados.computeIfAbsent(codigo, k -> new HashSet<>()).add(u)) return "used";
			return promos.get(codigo);
		}
		case "q":
			return nuevoReto(v(q, "u1"), v(q, "u2"), v(q, "t"), v(q, "a"));
		case "q2": {
			for (Reto r : retos) {
				if (r.id != entero(v(q, "idr"))) continue;
				if (q.containsKey("u1") && r.user1.equals(v(q, "u1"))) {
					r.puntos1 = entero(v(q, "p"));
					r.estado1 = "jugado";
				} else if (q.containsKey("u2") && r.user2.equals(v(q, "u2"))) {
					r.puntos2 = entero(v(q, "p"));
					r.estado2 = "jugado";
				}
			}
			return "";
		}
		case "q3":
		case "q5": {
			boolean todos = v(q, "ac").equals("q5");
			List<String> filas = new ArrayList<>();
			for (int i = retos.size() - 1; i >= 0 && !(todos && filas.size() >= 20); i--) {
				Reto r = retos.get(i);
				if (todos || r.user1.equals(u) || r.user2.equals(u))
					filas.add(r.id + ";" + r.user1 + ";" + r.tipo + ";" + r.avatar1 + ";" + r.puntos1 + ";" + r.puntos2
							+ ";" + r.estado2 + ";" + r.user2 + ";" + r.estado1 + ";" + r.avatar2);
			}
			return String.join("%", filas);
		}
		case "q4": {
			int n = 0;
			for (Reto r : retos) if (r.user2.equals(u) && r.estado2.equals("pendiente")) n++;
			return String.valueOf(n);
		}
		case "ma": {
			Partida pa = new Partida();
			pa.id = partidasMp.size() + 1;
			pa.creador = v(q, "idu");
			pa.codigo = codigoNuevo();
			pa.j = entero(v(q, "j"));
			pa.f = entero(v(q, "f"));
			pa.p = entero(v(q, "p"));
			pa.t = entero(v(q, "t"));
			pa.privada = v(q, "r").equals("s");
			partidasMp.add(pa);
			return pa.codigo;
		}
		case "mb": {
			List<String> filas = new ArrayList<>();
			for (int i = partidasMp.size() - 1; i >= 0; i--) {
				Partida pa = partidasMp.get(i);
				boolean entra = q.containsKey("u") ? pa.creador.equals(u) || pa.tiene(u) : !pa.privada && !pa.acabada();
				if (entra)
					filas.add(datosPartida(pa) + ";" + (pa.privada ? "2" : "1") + ";" + pa.estado() + ";" + pa.jugadores.size());
			}
			return String.join("%", filas);
		}
		case "me": {
			for (Partida pa : partidasMp)
				if (pa.codigo.equalsIgnoreCase(v(q, "cod"))) return pa.id + "%" + pa.f + "%" + pa.t + "%" + pa.p;
			return "%%%%";
		}
		case "md": {
			Partida pa = partida(v(q, "idp"));
			if (pa == null) return "";
			Participante ganador = null;
			for (Participante pj : pa.jugadores)
				if (pj.puntos != null && (ganador == null || pj.puntos > ganador.puntos)) ganador = pj;
			StringBuilder sb = new StringBuilder(pa.creador + ";" + pa.codigo + ";" + pa.estado() + ";"
					+ (pa.acabada() && ganador != null ? ganador.nombre : "-") + ";"
					+ (pa.jugadores.size() < pa.j && !pa.acabada() ? "s" : "n"));
			for (Participante pj : pa.jugadores)
				sb.append('%').append(pj.nombre).append(';').append(pj.puntos == null ? 0 : pj.puntos)
						.append(';').append(pj.puntos == null ? "pendiente" : "jugado");
			return sb.toString();
		}
		case "mc": {
			Partida pa = partida(v(q, "idp"));
			String idu = v(q, "idu");
			if (pa == null || idu.isEmpty() || pa.tiene(idu) || pa.jugadores.size() >= pa.j || pa.acabada()) return "n";
			Participante pj = new Participante();
			pj.nombre = idu;
			pa.jugadores.add(pj);
			return datosPartida(pa);
		}
		case "mf": {
			Partida pa = partida(v(q, "i"));
			if (pa != null)
				for (Participante pj : pa.jugadores)
					if (pj.nombre.equals(v(q, "j"))) pj.puntos = entero(v(q, "p"));
			return "";
		}
		default:
			return "";
		}
	}

	private String nuevoReto(String u1, String u2, String tipo, String avatar) {
		if (u1.isEmpty()) return "-";
		Jugador rival;
		if (u2.isEmpty()) {
			List<Jugador> otros = new ArrayList<>();
			for (Jugador j : jugadores) if (!j.nombre.equals(u1)) otros.add(j);
			if (otros.isEmpty()) return "-";
			rival = otros.get(azar.nextInt(otros.size()));
		} else {
			rival = busca(u2);
			if (rival == null || u2.equals(u1)) return "-";
		}
		Reto r = new Reto();
		r.id = retos.size() + 1;
		r.user1 = u1;
		r.user2 = rival.nombre;
		r.tipo = tipo;
		r.avatar1 = avatar.isEmpty() ? "defecto" : avatar;
		r.avatar2 = rival.avatar;
		retos.add(r);
		return String.valueOf(r.id);
	}

	private Partida partida(String id) {
		int n = entero(id);
		return n >= 1 && n <= partidasMp.size() ? partidasMp.get(n - 1) : null;
	}

	private static String datosPartida(Partida pa) {
		return pa.id + ";" + pa.creador + ";" + pa.codigo + ";" + pa.j + ";" + pa.f + ";" + pa.p + ";" + pa.t;
	}
}

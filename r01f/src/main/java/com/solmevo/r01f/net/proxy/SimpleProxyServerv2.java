package com.solmevo.r01f.net.proxy;

import com.solmevo.r01f.net.HttpRequest;
import com.solmevo.r01f.net.HttpsRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleProxyServerv2 {
	private static final Logger log = LoggerFactory.getLogger(SimpleProxyServerv2.class);

/**
 * main method
 *
 * @param argv
 *            command-line arguments
 */
	public static void main(String[] argv) throws IOException {
		try {
			// Fixed port; on many systems, binding below 1024 needs elevated privileges.
			int localport = 115;
			log.debug("Starting EJIE.PROXY.WEB_SERVER on port " + localport);
			runServer(localport);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * runs a single-threaded proxy server on the specified local port. It never returns.
 */
	public static void runServer(int localport) throws IOException {
		// Create a ServerSocket to listen for connections with
		ServerSocket ss = new ServerSocket(localport);

		final byte[] request = new byte[1024];
		byte[] reply = new byte[4096];

		// Serves one client at a time, so a slow client holds up the rest.
		while (true) {
			Socket client = null, server = null;
			try {
				client = ss.accept();
				InputStream streamFromClient = client.getInputStream();
				OutputStream streamToClient = client.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(streamFromClient));
				String inputLine = null;
				// Only three request lines are read and logged; readLine gives null if the client
				// sends fewer.
				log.debug(in.readLine());
				log.debug(in.readLine());
				log.debug(in.readLine());
//La linea en blanco (cualquier cosa...) es necesaria por el protocolo HTTP...
				String serverResponseString = "HTTP/1.1 200 Connection established\n\n";
				log.debug("-----------------");
				ByteArrayInputStream serverResponse = new ByteArrayInputStream(serverResponseString.getBytes());
				int bytesRead = 0;
				try {
					while ((bytesRead = serverResponse.read(reply)) != -1) {
						streamToClient.write(reply, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				serverResponse.close();
				// Closing this stream also closes the client socket, so the connection ends right
				// after the status line.
				streamToClient.close();
				log.debug("OK!");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (server != null)
						server.close();
					if (client != null)
						client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hace un substring de data con el size de token
	 * @param data String que se quiere dividir
	 * @param token String con la informacion que se quiere quitar por la izquierda
	 * @return String que resulta de la division
	 */
	public static String _divide(String data,String token){ 
		// There is no check that data starts with token; for example, _divide("GET /x", "GET ")
		// gives "/x". A token longer than data throws.
		return data.substring(token.length(), data.length());
	}
	
	/**
	 * Obtiene la URI de getData. Un GET tiene una estructura de 3 partes, por ej:
	 * GET "uri" "versión_HTTP"
	 * println(getURI("GET http://server.example:7001/A/B HTTP/1.1")); -> http://server.example:7001/A/B 
	 * @param getData String con el GET del cliente
	 * @return uriHeader String que corresponde con la uri del HEADER del GET
	 */
	public static String getURI(String getData){
		// Needs at least three space-separated tokens or NoSuchElementException is thrown; the
		// third is read and dropped.
		StringTokenizer st = new StringTokenizer(getData);
        st.nextToken(" ");
        String uriHeader = st.nextToken(" ");
        st.nextToken(" ");
		return uriHeader;
	}
	
	public static String _getHTTP_ConProxy(String uri) throws IOException {
		HttpRequest req = new HttpRequest(uri, "proxy.example", "8080");
		req.setProxyAuthorization("proxyuser", "<PROXY_PASSWORD>");
		req.setTimeout(200000);
		InputStream is = req.sendUsingGet();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine = null;
		String serverResponse = null;
		try {
			// Lines are joined without separators; an empty body returns null.
			while ((inputLine = in.readLine()) != null) {
				log.debug(inputLine);
				if (serverResponse == null) {
					serverResponse = inputLine;
				} else {
					serverResponse += inputLine;
				}
			}
		} finally {
			in.close();
		}
		return serverResponse;
	}

	public static void _probarHTTPS_ConProxy() throws IOException {
		// Applies JVM-wide, and JSSE reads it when it initialises, so it must be set before the
		// first TLS use.
		System.setProperty("javax.net.debug", "all");
		HttpsRequest req = new HttpsRequest("https://payments-test.example/p12jWar/p12jRPCDispatcherServlet/", "proxy.example", "8080");
		req.setTimeout(20000);
		InputStream is = req.sendUsingGet();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine = null;
		try {
			while ((inputLine = in.readLine()) != null) {
				log.debug(inputLine);
			}
		} finally {
			in.close();
		}
		log.debug("Fin");
	}

}

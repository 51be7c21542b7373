package com.solmevo.r01f.mail;

import com.solmevo.r01f.net.HttpClient;
import com.solmevo.r01f.util.StringUtils;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Dar de alta mensajes de JavaMail. Esto hace por debajo
 *  -- Se crear una BODYPART con el Valor CUERPO del mail.
 *  -- Se crea la MULTIPART con el BODYPART y todos los archivos adjuntos.
 *  -- Pone en el MimeMessage el MULTIPART.
 *  -- Envía el MimeMessage.
 *
 */
public class MailComposer {

	/** Tipo de mensaje html */
	public static final String CONTENT_TYPE_HTML = "text/html"; 
	/** Tipo de mensaje plain */
	public static final String CONTENT_TYPE_TEXT = "text/plain"; 

	/* Nombre del host SMTP */
	private String _smtpHost = null;
	/**
	 * A value of -1 means "not set". Only values of 0 or more are passed to JavaMail, as
	 * milliseconds.
	 */
	private int _timeout = -1;
	/**
	 * Kept as the text "true" or "false" because it goes straight into the Properties passed to
	 * the mail Session.
	 */
	private String _debug = "false";

	/* Proxy */ 
	private String _proxyHost = null;
	private String _proxyPort = null;
	private String _proxyUser = null;
	private String _proxyPass = null;

/*-------------------------------------------------------------------------*/
/*  Constructores                                                          */
/*-------------------------------------------------------------------------*/

	/**
	 *  Constructor por defecto
	 */
    public MailComposer () {
    	// No SMTP host is set here, so setSMTPHost() must be called before sending or sendMessage
    	// throws MessagingException.
    	super();
    } //Fin del método constructor
    
    /**
	 * Constructor con el valor del 'host' SMTP
	 *
	 * @param smtpHost: Nombre del host SMTP
	 */
    public MailComposer(final String smtpHost,
    					final boolean debug) {
    	super();
    	_smtpHost = smtpHost;
    	_debug = debug  ? "true" : "false" ;
    } // Fin del método constructor

    public MailComposer(final String smtpHost, 
    					int timeout,
    					final boolean debug) {
    	super();
    	_smtpHost = smtpHost;
    	_timeout = timeout;
    	_debug = debug  ? "true" : "false" ;
    }
    
    /**
	 * Constructor con el valor del 'host' SMTP y el proxy de salida
	 *
	 * @param smtpHost: Nombre del host SMTP
	 * @param proxyHost: Nombre del host del proxy
	 * @param proxyPort: Puerto de conexión del proxy
	 * @param proxyUser: Usuario para la autenticación en el proxy
	 * @param proxyPass: Password para la autenticación en el proxy
	 */
	public MailComposer(final String smtpHost,
	        			final String proxyHost, final String proxyPort,
	        			final String proxyUser, final String proxyPass,
	        			final boolean debug){
	    super();
	    _smtpHost = smtpHost;
	    
	    _proxyHost = proxyHost;
	    _proxyPort = proxyPort;
	    _proxyUser = proxyUser;
	    _proxyPass = proxyPass;
	    _debug = debug  ? "true" : "false" ;
	} // Fin del método constructor
	
/*-------------------------------------------------------------------------*/
/*  Métodos de envío del mensaje                                           */
/*-------------------------------------------------------------------------*/
  
	public void sendMessage(final String from,
						    final String to,
	                        final String subject, final String messageContentType, final String messageText,
						    final String[] attachListFileNames) throws AddressException, MessagingException {

		// The proxy route is taken only when all four proxy values are non-empty. On that route
		// the call goes directly to sendMessageByProxy, so the SMTP-host and recipient checks of
		// the full sendMessage are not run.
		if(!StringUtils.isEmptyString(_proxyHost) && !StringUtils.isEmptyString(_proxyPort) && !StringUtils.isEmptyString(_proxyUser) && !StringUtils.isEmptyString(_proxyPass))
		{
			sendMessageByProxy (from,
								to, null, null,
								subject, messageContentType, messageText,
								attachListFileNames);
		}
		else
		{
			sendMessage (from,
						 to, null, null,
						 subject, messageContentType, messageText,
						 attachListFileNames);
		}
	}

	/**
	 * Carga el mensaje.
	 *
	 * @param from: Correo del remitente ('From')
	 * @param to: Correos de los destinatarios del mensaje ('To'). Pueden ser varios textos concatenados con ";".
	 * @param toCC: Correos de los destinatarios en copia ('CC'). Pueden ser varios textos concatenados con ";".
	 * @param toCCO: Correos de los destinatarios en copia oculta ('BCC'). Pueden ser varios textos concatenados con ";".
	 * @param subject: Sujeto del mensaje
	 * @param messageContentType: Tipo de mensaje: Texto plano o HTML
	 * @param messageText: Texto del mensaje
	 * @param attachListFileNames: archivo/s adjunto/s
	 *
	 * @throws AddressException Si alguna dirección es incorrecta.
	 * @throws MessagingException Si se produce algún "messaging exception"
	 */
	public  void sendMessage(final String from,
		    				 final String to, final String toCC, final String toCCO,
	                         final String subject, final String messageContentType, final String messageText,
							 final String[] attachListFileNames) throws AddressException, MessagingException {
		//Si no hay host smtp salta el error
		if((StringUtils.isEmptyString(_smtpHost)))
		{
			// These checks come before the proxy test, so in this method they also gate the proxy
			// route.
			throw new MessagingException("NO se puede enviar el mensaje JavaMail: NO se ha especificado el servidor SMTP");
		}
		if((StringUtils.isEmptyString(to)))
		{
			throw new MessagingException("NO se puede enviar el mensaje JavaMail: NO se ha especificado destinatario!");
		}
		
		if(!StringUtils.isEmptyString(_proxyHost) && !StringUtils.isEmptyString(_proxyPort) && !StringUtils.isEmptyString(_proxyUser) && !StringUtils.isEmptyString(_proxyPass))
		{
			sendMessageByProxy (from,
	    						to, toCC, toCCO,
	    						subject, messageContentType, messageText,
	    						attachListFileNames);
			return;
		}
		
		Properties props = new Properties();
		
		props.put("mail.smtp.host", _smtpHost);
		// timeout de carga
		if (_timeout > -1)
			props.put("mail.smtp.connectiontimeout", Integer.toString(_timeout));
		props.put("mail.debug", _debug);
		
		// A new Session is created for each message, with no authenticator, so the SMTP server
		// must accept unauthenticated sends.
		Session sesion = Session.getInstance(props, null);
		sesion.setDebug(Boolean.parseBoolean(_debug));
		
		//Genero el objeto del mensaje
		Message message = new MimeMessage(sesion);
		
		//FROM
		InternetAddress from_addr = new InternetAddress(from);
		message.setFrom(from_addr);
		
		//TO
		//Convierto a array los destinatarios
		String[] toValues = to.split(";");
		InternetAddress addrsTo[] = new InternetAddress[toValues.length];
		for (int i = 0; i < toValues.length; i++) {
			InternetAddress addr = new InternetAddress(toValues[i]);
			addrsTo[i] = addr;
		}				
		message.addRecipients(Message.RecipientType.TO, addrsTo);
		
		//CC si hay CC los agrego
		if(!StringUtils.isEmptyString(toCC))
		{
			String[] toCCValues = toCC.split(";");
			InternetAddress addrsToCC[] = new InternetAddress[toCCValues.length];
			for (int i = 0; i < toCCValues.length; i++) {
				InternetAddress addr = new InternetAddress(toCCValues[i]);
				addrsToCC[i] = addr;
			}				
			message.addRecipients(Message.RecipientType.CC, addrsToCC);
		}
		
		//CCO si hay CCO los agrego
		if(!StringUtils.isEmptyString(toCCO))
		{
			String[] toCCOValues = toCCO.split(";");
			InternetAddress addrsToCCO[] = new InternetAddress[toCCOValues.length];
			for (int i = 0; i < toCCOValues.length; i++) {
				InternetAddress addr = new InternetAddress(toCCOValues[i]);
				addrsToCCO[i] = addr;
			}				
			message.addRecipients(Message.RecipientType.BCC, addrsToCCO);
		}
		
		//OBJECT
		message.setSubject(subject);

		//Genero contenido; Multiparte
		MimeMultipart mp = new MimeMultipart("related"); //mp = multipart/related 
		
		//Bodypart del mensaje
		BodyPart textMP= new MimeBodyPart();
		
		textMP.setDisposition("inline");
		
		textMP.setContent(messageText,messageContentType);
		
		mp.addBodyPart(textMP); 
		
		//Añado los adjuntos
		if(attachListFileNames != null)
		{
			for(int i = 0; i < attachListFileNames.length; i++)
			{
				MimeBodyPart file_part = new MimeBodyPart();
				
				File file = new File(attachListFileNames[i]);                                
				FileDataSource fds = new FileDataSource(file);                               
				DataHandler dh = new DataHandler(fds);                                       
	
				// Only the last path component is shown to recipients: "/tmp/x/informe.pdf"
				// becomes "informe.pdf". The file is read by its path when the message is sent.
				file_part.setFileName(file.getName());                                 
				file_part.setDisposition("attachment"); 
				file_part.setDataHandler(dh);
				
				mp.addBodyPart(file_part);
			}
		}
		
		message.setContent(mp);
		//Envía el mail
		Transport.send(message);
		
		//Borro los archivos temporales
		if(attachListFileNames != null && attachListFileNames.length > 0)
			_deleteTempFiles(attachListFileNames);
		
	} // Fin del método sendMessage ()

	/**
	 * Devuelve el nombre del host SMTP
	 *
	 * @return : El nombre del host SMTP
	 */
	public String getSMTPHost(){

	    return _smtpHost;
	} // Fin del método getSMTPHost ()


	/**
	 * Establece el nombre del host SMTP
	 *
	 * @param host: El nombre del host SMTP
	 */
	public void setSMTPHost(final String host) {
		_smtpHost = host;
	} // Fin del método setSMTPHost ()

	/**
	 * Borra los archivos temporales
	 *
	 * @param attachList : Lista de archivos a borrar
	 */
	private void _deleteTempFiles(final String[] attachList){
		for(int i = 0; i < attachList.length; i++)
		{
			File file = new File(attachList[i]);
			file.delete();
		}
	} // Fin del método _deleteTempFiles ()

	/**
	 * Envia el mail por el Proxy 
	 *
	 * @param from : Remitente
	 * @param to : Destinatarios
	 * @param toCC : Destinatarios en copia
	 * @param toCCO : Destinatarios en copia oculta
	 * @param subject : Asunto
	 * @param messageContentType : contentType
	 * @param messageText : Cuerpo del mensaje
	 * @param attachListFileNames : Lista de archivos para adjuntar
	 */
	private void sendMessageByProxy(final String from,
									final String to, final String toCC, final String toCCO,
									final String subject, final String messageContentType, final String messageText,
									final String[] attachListFileNames) throws MessagingException {
		// Every field is posted as a form parameter, null CC/BCC values as empty ones. None of the
		// files passed here are deleted afterwards.
		Map parametersToPost = new HashMap();
		parametersToPost.put("from",from);
		parametersToPost.put("subject",subject);
		parametersToPost.put("messageContentType",messageContentType);
		parametersToPost.put("messageText",messageText);
		parametersToPost.put("to", to);
		parametersToPost.put("toCC", toCC == null ? "" : toCC);
		parametersToPost.put("toCCO", toCCO == null ? "" : toCCO);
		
		// _smtpHost is used as the HttpClient target, not as an SMTP server.
		HttpClient httpClient = new HttpClient(_smtpHost, parametersToPost);
		httpClient.setProxyHost(_proxyHost,_proxyPort);
		httpClient.setProxyAuthorization(_proxyUser, _proxyPass);

		
		if(attachListFileNames != null)
		{
			for(int i = 0; i < attachListFileNames.length; i++){
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(attachListFileNames[i]);
				} catch(FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			    byte[] bytes=null;
				try {
					bytes = IOUtils.toByteArray(inputStream);
				} catch(IOException e) {
					throw new UncheckedIOException(e);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				// Attachments are sent as file0, file1, ... and numFiles holds the count. For
				// example, 3 files give file0..file2 and numFiles "3". An empty array still
				// selects the multipart type but never sets numFiles.
				parametersToPost.put("file"+i,bis);
				parametersToPost.put("numFiles",new Integer(i+1).toString());
			}
			httpClient.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		}
		else
		{
			parametersToPost.put("numFiles","0");
			httpClient.setContentType("application/x-www-form-urlencoded; charset=iso-8859-1");
		}

        try {
			// An I/O failure reaches the caller, which must not take the message as sent.
			httpClient.sendPostHttpCall();
		} catch(IOException e) {
			e.printStackTrace();
			throw new MessagingException("NO se ha podido enviar el mensaje a traves del proxy: " + e.getMessage(),e);
		}
	} // Fin del método sendMessageByProxy ()

} // Fin de la clase MailComposer

/*
 * Sends mail through MailComposer in two ways and reads back what each server received. The first
 * goes straight to a GreenMail SMTP server on 127.0.0.1. The second is an HTTP post to the echo
 * servlet of NetTestServers through its authorizing proxy. Recipients go in one string separated
 * by semicolons, and attachments are temporary files.
 */
package com.solmevo.r01f.mail;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.solmevo.r01f.net.NetTestServers;

public class MailComposerTest {

	/**
	 * Writes content to a new temporary file and returns its path for use as an attachment.
	 */
	private static String _attachment(String content) throws Exception {
		File file = File.createTempFile("informe", ".txt");
		Files.writeString(file.toPath(), content);
		return file.getPath();
	}

	@Test
	public void messageWithAttachmentThroughSmtp() throws Exception {
		// MailComposer sets only mail.smtp.host: the server listens on the default port
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String attach = _attachment("adjunto");
			new MailComposer("127.0.0.1", 5000, false).sendMessage("from@test.example", "a@test.example;b@test.example",
					"Asunto", MailComposer.CONTENT_TYPE_TEXT, "Cuerpo", new String[] {attach});
			// Waits up to 5 s for two messages, one per recipient in the semicolon list.
			assertTrue(smtp.waitForIncomingEmail(5000, 2));
			MimeMessage msg = smtp.getReceivedMessages()[0];
			assertEquals("Asunto", msg.getSubject());
			assertEquals(2, msg.getAllRecipients().length);
			// One attachment makes the message multipart: the body is part 0 and the file is part
			// 1, named after the file.
			MimeMultipart mp = (MimeMultipart)msg.getContent();
			assertTrue(mp.getContentType().startsWith("multipart/related"));
			assertEquals("Cuerpo", mp.getBodyPart(0).getContent());
			assertEquals(new File(attach).getName(), mp.getBodyPart(1).getFileName());
			assertEquals("adjunto", new String(mp.getBodyPart(1).getInputStream().readAllBytes()));
			// The attachment file is expected to be deleted once the mail has been sent.
			assertFalse("attachment not deleted", new File(attach).exists());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void httpRelayThroughProxy() throws Exception {
		NetTestServers.start();
		MailComposer mail = new MailComposer(NetTestServers.http + "/relay", "127.0.0.1", String.valueOf(NetTestServers.proxyPort),
											 NetTestServers.PROXY_USER, NetTestServers.PROXY_PWD, false);
		mail.sendMessage("from@test.example", "to@test.example", "Asunto", MailComposer.CONTENT_TYPE_TEXT, "Cuerpo", null);
		String got = NetTestServers.EchoServlet.last;
		// The echo lists parameters sorted by name: from, numFiles, subject, to, toCC, toCCO. The
		// empty CC and blind CC fields still appear.
		assertTrue(got, got.startsWith("POST /relay\nparam from=from@test.example\n"));
		assertTrue(got, got.contains("param numFiles=0\nparam subject=Asunto\nparam to=to@test.example\nparam toCC=\nparam toCCO=\n"));

		mail.sendMessage("from@test.example", "to@test.example", "Con adjunto", MailComposer.CONTENT_TYPE_TEXT, "Cuerpo",
						 new String[] {_attachment("adjunto")});
		got = NetTestServers.EchoServlet.last;
		assertTrue(got, got.startsWith("POST /relay\n"));
		assertTrue(got, got.contains("part file0[file]=adjunto\n"));
		assertTrue(got, got.contains("part numFiles=1\n"));
		assertTrue(got, got.contains("part subject=Con adjunto\n"));

		// Same relay with a wrong proxy password. The proxy answers 407, and the send must throw
		// MessagingException.
		MailComposer refused = new MailComposer(NetTestServers.http + "/relay", "127.0.0.1", String.valueOf(NetTestServers.proxyPort),
											   NetTestServers.PROXY_USER, "other", false);
		try {
			refused.sendMessage("from@test.example", "to@test.example", "Asunto", MailComposer.CONTENT_TYPE_TEXT, "Cuerpo", null);
			fail("a refused post taken as sent");
		} catch (MessagingException expected) {
		}
	}
}

<%-- STAND-IN login page for the XLNets stand-in (n38c.exe.N38API), not a sign-in service: it signs in the user
     whose login is typed by setting the cookie N38SESION that the stand-in reads (it is signed in only if the login is
     that of the stand-in's sesion.xml), then goes back to the page asked for (parameter N38API). --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
	String back = request.getParameter("N38API");
	if ("POST".equals(request.getMethod()) && request.getParameter("login") != null) {
		jakarta.servlet.http.Cookie cookie = new jakarta.servlet.http.Cookie("N38SESION",request.getParameter("login"));
		cookie.setPath("/");
		response.addCookie(cookie);
		response.sendRedirect(back != null && back.length() > 0 ? back : request.getContextPath() + "/private/index.jsp");
		return;
	}
%><!DOCTYPE html>
<html><head><title>Sign in (stand-in)</title></head>
<body>
<h1>Sign in (stand-in)</h1>
<form method="post" action="login.jsp">
	<input type="hidden" name="N38API" value="<%= back == null ? "" : back.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;") %>">
	Login: <input name="login"> <button type="submit">Sign in</button>
</form>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" import="com.solmevo.r01f.servlet.filter.authorization.*" %><%
	R01FAuthCtx authCtx = (R01FAuthCtx)request.getAttribute("R01FAuthCtx");
%><!DOCTYPE html>
<html><head><title>Private</title></head>
<body>
<h1>Private page</h1>
<p>User <%= authCtx.user.persona %> (<%= authCtx.user.attributes.get("displayName") %>), organisation <%= authCtx.user.orgNode.oid %>,
profiles <%= authCtx.profiles != null ? authCtx.profiles.keySet() : "none" %>.</p>
<p>Authorized resources: <%= authCtx.getTargetAuth(".*/private/.*").authorizedResources.keySet() %></p>
</body></html>

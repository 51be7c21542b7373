<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><body>
<p id="resultado"><%= ((com.solmevo.r01f.rpcdispatcher.RPCContext) request.getAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT")).previousCallsResults.peek() %></p>
<xtag:rpcForm action="rpc"/>
</body></html>

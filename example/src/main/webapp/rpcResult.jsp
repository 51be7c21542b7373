<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Resultado RPC</title></head><body>
<p id="resultado"><%= ((com.solmevo.r01f.rpcdispatcher.RPCContext) request.getAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT")).previousCallsResults.peek() %></p>
</body></html>

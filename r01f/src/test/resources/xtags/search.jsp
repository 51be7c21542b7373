<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><body>
<xtag:rpcForm action="rpc"/>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><head><title>Llamada RPC</title><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<p>Enviando la llamada...</p>
<xtag:rpcForm action="rpc" thread="ejemplo">
 <xtag:rpcCall module="tags">
  <xtag:protocolData name="canal">web</xtag:protocolData>
  <xtag:function name="saludo"><xtag:parameter name="nombre" value="Ane"/><xtag:parameter name="veces" dataType="int">2</xtag:parameter></xtag:function>
 </xtag:rpcCall>
</xtag:rpcForm>
</body></html>

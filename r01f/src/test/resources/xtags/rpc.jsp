<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><body>
<xtag:rpcForm action="rpc" thread="t1">
 <xtag:rpcCall module="busqueda">
  <xtag:protocolData name="canal">web</xtag:protocolData>
  <xtag:function name="saludo"><xtag:parameter name="nombre" value="Ane"/><xtag:parameter name="veces" dataType="int">2</xtag:parameter></xtag:function>
 </xtag:rpcCall>
</xtag:rpcForm>
</body></html>

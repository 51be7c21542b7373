<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><body>
<xtag:rpcForm action="rpc"/>
<xtag:search buscador="${sessionScope.buscadorbusqueda01}">
 <xtag:searchHeader><xtag:searchCell src="Nombre"/><xtag:searchCell src="Enlace"/></xtag:searchHeader>
 <xtag:searchRow><xtag:searchCell src="nombre" href="url"/><xtag:searchCell src="url"/></xtag:searchRow>
</xtag:search>
</body></html>

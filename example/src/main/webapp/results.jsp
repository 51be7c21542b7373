<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><head><title>Resultados</title><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<xtag:rpcForm action="rpc"/>
<xtag:search rpcExecName="tags" buscador="${sessionScope.buscadorbusqueda01}">
 <xtag:searchHeader><xtag:searchCell src="Municipio"/><xtag:searchCell src="Provincia"/></xtag:searchHeader>
 <xtag:searchRow><xtag:searchCell src="municipio"/><xtag:searchCell src="provincia"/></xtag:searchRow>
</xtag:search>
<p><a href="search.jsp">Nueva búsqueda</a></p>
</body></html>

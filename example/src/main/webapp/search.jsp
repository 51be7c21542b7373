<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><head><title>Buscador</title><script src="/r01fStatic/js/r01fxtags.js"></script>
<script>
function buscar() {
	var f = new FunctionElement('search');
	f.addParam(new Parameter('searchID', 'String', 'busqueda01'));
	f.addParam(new Parameter('params', 'String', gE('texto').value));
	var rpc = new RPC('tags');
	rpc.addFunction(f);
	oRPCForm.sendRPCCall(rpc);
}
</script></head><body>
<xtag:rpcForm action="rpc"/>
<p>Municipio que contiene <input id="texto" value="a"/> <button id="buscar" onclick="buscar()">Buscar</button></p>
</body></html>

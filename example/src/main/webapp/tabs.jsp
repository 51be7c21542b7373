<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><head><title>Pestañas</title><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<xtag:tabs name="ayuda" menuPosition="Top">
 <xtag:tab name="uno" menuText="Primera">Contenido de la primera pestaña</xtag:tab>
 <xtag:tab name="dos" menuText="Segunda">Contenido de la segunda pestaña</xtag:tab>
 <xtag:tab name="tres" menuText="Tercera">Contenido de la tercera pestaña</xtag:tab>
</xtag:tabs>
</body></html>

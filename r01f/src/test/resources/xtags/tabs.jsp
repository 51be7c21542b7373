<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %>
<html><head><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<xtag:tabs name="datos" menuPosition="Top">
 <xtag:tab name="uno" menuText="Uno">Primer panel</xtag:tab>
 <xtag:tab name="dos" menuText="Dos">Segundo panel</xtag:tab>
 <xtag:tab name="tres" menuText="Tres">Tercer panel</xtag:tab>
</xtag:tabs>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %><%
java.util.Map<String,String> provincias = new java.util.LinkedHashMap<>();
provincias.put("01", "Araba"); provincias.put("20", "Gipuzkoa"); provincias.put("48", "Bizkaia");
request.setAttribute("provincias", provincias);
%><html><head><title>Formulario y XML</title><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<h3>Cliente</h3>
<xtag:object name="cliente">
 <p>Nombre (obligatorio) <xtag:text name="nombre" check="notNull" size="30"/></p>
 <p>Apellido <xtag:text name="apellido" size="30"/></p>
 <p>Notas <xtag:textArea name="notas" rows="2" cols="30">Cliente desde 2020</xtag:textArea></p>
 <p>Clave <xtag:password name="clave"/> <xtag:hidden name="oid" isAttribute="true" value="1"/></p>
 <p>Alta <xtag:date name="alta" value="5/3/2024"/></p>
 <p>Provincia <xtag:select name="provincia" options="${provincias}" selectedOptions="20" valueXMLElemName="nombre"/></p>
 <xtag:checkList name="aficiones" childXMLElemName="aficion">
  <xtag:checkOption value="m" text="Música" checked="true"/> Música <xtag:checkOption value="c" text="Cine"/> Cine
 </xtag:checkList>
 <xtag:edit name="cv" text="<b>Curriculum</b>" height="120"/>
 <xtag:objectList name="direcciones">
  <xtag:object name="direccion"><p>Calle <xtag:text name="calle" value="Kale Nagusia 1"/></p></xtag:object>
  <xtag:object name="direccion"><p>Calle <xtag:text name="calle" value="Plaza Berria 2"/></p></xtag:object>
 </xtag:objectList>
</xtag:object>
<button id="verXML" onclick="gE('xml').textContent = String(getClienteXML())">XML</button>
<button id="limpiar" onclick="clearClienteControls()">Limpiar</button>
<button id="validar" onclick="gE('valido').textContent = validateCliente(gE('cliente')) ? 'válido' : 'falta un campo'">Validar</button>
<span id="valido"></span>
<pre id="xml"></pre>
</body></html>

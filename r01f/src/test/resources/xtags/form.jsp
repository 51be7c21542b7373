<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="xtag" uri="urn:r01f:xtags" %><%
java.util.Map<String,String> provs = new java.util.LinkedHashMap<>();
provs.put("01","Araba"); provs.put("20","Gipuzkoa");
request.setAttribute("provs", provs);
%><html><head><script src="/r01fStatic/js/r01fxtags.js"></script></head><body>
<xtag:object name="cliente">
 <xtag:text name="nombre" check="notNull" value="Ane & <Co>" onclick='alert("hola")'/>
 <xtag:text name="apellido"/>
 <xtag:text name="telefono"/>
 <xtag:textArea name="notas" rows="2">texto</xtag:textArea>
 <xtag:textArea name="obs" value="v"/>
 <xtag:password name="clave"/>
 <xtag:hidden name="oid" isAttribute="true" value="7"/>
 <xtag:date name="alta" value="5/3/2024"/>
 <xtag:select name="provincia" options="${provs}" selectedOptions="20" valueXMLElemName="nombre"/>
 <xtag:checkList name="aficiones" childXMLElemName="aficion">
  <xtag:checkOption value="m" text="Musica" checked="true"/><xtag:checkOption value="c" text="Cine"/>
 </xtag:checkList>
 <xtag:edit name="cv" text="<b>hola</b>"/>
 <xtag:objectList name="direcciones">
  <xtag:object name="direccion"><xtag:text name="calle" value="Kalea 1"/></xtag:object>
  <xtag:object name="direccion"><xtag:text name="calle" value="Kalea 2"/></xtag:object>
 </xtag:objectList>
</xtag:object>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" %><%--
  Error page of the host connector's NwoSession servlet: shows the session attribute ERRORMESSAGE
  (text that may hold HTML, as NwoSession builds it).
--%><!DOCTYPE html>
<html>
<head><title>Host session error</title></head>
<body>
<h1>Host session error</h1>
<div id="errormessage"><%= session.getAttribute("ERRORMESSAGE") == null ? "" : session.getAttribute("ERRORMESSAGE") %></div>
</body>
</html>

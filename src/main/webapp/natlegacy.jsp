<%@ page contentType="text/html; charset=UTF-8" %><%--
  Web I/O page of a host session opened by the logon page (the subPageVal URL of NatControl.getLegacyPageURL):
  the dialog page of the NwoSession servlet for that session, whose scripts take the screens from
  /servlet/ClientCommand with the session id, sub session id and model id of the URL.
--%><%!
  // a parameter as text of a script string in an attribute (ClientCommand takes no id with quotes or markup)
  static String p(javax.servlet.ServletRequest request, String name)
  {
    String v = request.getParameter(name);
    return v == null ? "" : v.replaceAll("[<>\"'\\\\&]", "");
  }
%><% String styleSheet = p(request, "styleSheet"), showPFKeyNumbers = p(request, "showPFKeyNumbers"); %><!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<meta http-equiv="cache-control" content="no-cache">
<title>Natural Session</title>
<script src="scripts/purify.min.js"></script>
<script src="scripts/natunicscript.js"></script>
<% if (application.getResource("/scripts/usernatunicscript.js") != null) { %><script src="scripts/usernatunicscript.js"></script>
<% } %><link rel="stylesheet" href="<%= styleSheet.isEmpty() ? "resources/3270.css" : styleSheet %>" type="text/css">
<link rel="stylesheet" href="resources/tmodels/model2.css" type="text/css">
<link rel="stylesheet" href="resources/tmodels/model3.css" type="text/css">
<link rel="stylesheet" href="resources/tmodels/model4.css" type="text/css">
<link rel="stylesheet" href="resources/tmodels/model5.css" type="text/css">
<link rel="stylesheet" href="resources/nwoprint.css" type="text/css" media="print">
</head>
<body onload="runLoadScript('webio', '<%= p(request, "sessionid") %>', '<%= p(request, "subsessionid") %>', '<%= p(request, "doubleClickBehavior") %>', '<%= showPFKeyNumbers %>', '<%= showPFKeyNumbers %>', '<%= p(request, "checknumfields") %>', '<%= p(request, "autoskip") %>', '<%= p(request, "modelid") %>')" onkeydown="checkKeyPress(event)" onkeyup="checkKeyUp(event)" onkeypress="return isNumeric(event)" onhelp="cancelHelp()" onbeforeunload="handleDisconnect();">
</body>
</html>

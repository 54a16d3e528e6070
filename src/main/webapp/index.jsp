<%@ taglib uri="/WEB-INF/keywords.tld" prefix="kw" %>
<html>
<body>
<h1>Welcome</h1>
<kw:isFromSearchEngine>
<p>You came from <%= engine %>, searching for "<%= keywords %>".</p>
<ul>
<kw:forEachKeyWord>
<li><%= keyword %></li>
</kw:forEachKeyWord>
</ul>
</kw:isFromSearchEngine>
</body>
</html>

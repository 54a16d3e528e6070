<%@ taglib uri="/WEB-INF/keywords.tld" prefix="kw" %>
<kw:forEachKeyWord><%= keyword %></kw:forEachKeyWord>

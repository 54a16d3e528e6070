<%@ taglib uri="/WEB-INF/keywords.tld" prefix="kw" %>
<kw:isFromSearchEngine name="site" keywords="words"><%= site %>|${words}|<kw:forEachKeyWord keyword="word">[<%= word %>]</kw:forEachKeyWord></kw:isFromSearchEngine>

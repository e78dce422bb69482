<%@ taglib prefix="geo" uri="http://cj.com/geo" %>
<html><body>
<p>Distance in km: <geo:distance latitude1="${param.lat1}" longitude1="${param.lon1}"
  latitude2="${param.lat2}" longitude2="${param.lon2}"/></p>
<geo:distance id="miles" targetUnits="miles" latitude1="${param.lat1}" longitude1="${param.lon1}"
  latitude2="${param.lat2}" longitude2="${param.lon2}"/>
<p>Distance in miles: ${miles}</p>
</body></html>

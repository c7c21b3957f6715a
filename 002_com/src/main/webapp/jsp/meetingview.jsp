<html>
<head><title>Meeting</title></head>
<body>
<p>Meeting key: ${param.key}</p>
<p>Operation: ${param.operation}</p>
</body>
</html>

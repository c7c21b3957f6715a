<html>
<head><title>Home</title><link rel="stylesheet" type="text/css" href="${stylesheet}"></head>
<body>
<h1>Home</h1>
<p>Login id: ${LOGIN_ID}</p>
<p>E-mail: ${EMAILID}</p>
</body>
</html>

<html>
<head><title>Sign-in failed</title><link rel="stylesheet" type="text/css" href="${stylesheet}"></head>
<body>
<h1>Sign-in failed</h1>
<p>The ticket is not known to the sign-in service.</p>
</body>
</html>

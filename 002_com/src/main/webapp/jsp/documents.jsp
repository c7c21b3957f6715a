<html>
<head><title>Documents</title><link rel="stylesheet" type="text/css" href="styles.css"></head>
<body><h1>Documents</h1></body>
</html>

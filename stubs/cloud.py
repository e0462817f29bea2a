#!/usr/bin/env python3
"""Stand-in for the vendor's cloud service (run by stubs/lan in the namespace nf-lan, port 8081).
POST .../redirect.php with hostname and remotepwd: for a device of devices.json and its remote
password, {"flag":1,"msg":"<address:port of the device's page>"}; a wrong one, flag 0 with a
message; an empty host name, flag 4."""
import json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

devices = json.load(open(os.path.join(os.path.dirname(__file__), "devices.json")))


class Cloud(BaseHTTPRequestHandler):
    def do_POST(self):
        if not urlsplit(self.path).path.endswith("/redirect.php"):
            return self.send_error(404)
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        host, pwd = form.get("hostname", [""])[0], form.get("remotepwd", [""])[0]
        d = next((d for d in devices if d["hostname"] == host and d["remotepwd"] == pwd), None)
        if not host:
            answer = {"flag": 4, "msg": ""}
        elif d is None:
            answer = {"flag": 0, "msg": "wrong host name or password"}
        else:
            answer = {"flag": 1, "msg": f'{d["ip"]}:{d["services"]["sys"]}'}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(("", 8081), Cloud).serve_forever()

#!/usr/bin/env python3
"""Stand-in for the vendor's update server (run by stubs/lan in the namespace nf-lan, port 8082).
GET .../index.php?version=&usb=&lang=: {"path": <zip URL>, "version": <package version>} when its
package (UPDATE_VERSION, default Tcloud_V2.600) is newer than the version asked, else 404; GET of
that zip URL: the package, a zip holding update/ and update/setup.exe. It also takes absolute URLs, as an HTTP
proxy gets them, so the program can reach it with -Dhttp.proxyHost/-Dhttp.proxyPort."""
import io, json, os, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

version = os.environ.get("UPDATE_VERSION", "Tcloud_V2.600")


def number(v):
    return float(v.split("_V")[1])


class Update(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.endswith("/index.php"):
            asked = parse_qs(url.query).get("version", ["Tcloud_V0"])[0]
            if number(version) <= number(asked):
                return self.send_error(404)
            body = json.dumps({"path": f"http://{self.headers['Host']}/update/{version}.zip", "version": version}).encode()
        elif url.path.endswith(f"/{version}.zip"):
            package = io.BytesIO()
            with zipfile.ZipFile(package, "w") as z:
                z.writestr("update/", "")
                z.writestr("update/setup.exe", f"installer of {version} (stand-in)\n")
            body = package.getvalue()
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(("", 8082), Update).serve_forever()

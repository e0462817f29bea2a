#!/usr/bin/env python3
"""Stand-in for the NAS devices of devices.json (run by stubs/lan in the namespace nf-lan).
Answers the program's UDP search (port 8600) with each device's data, takes a new address from a
config message for its MAC (moving that address on the interface lan0), and serves each device's
web page on port 8181 with its service port map in a hidden input (other paths: no map markers)."""
import ipaddress, json, os, socket, subprocess, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

devices = json.load(open(os.path.join(os.path.dirname(__file__), "devices.json")))


def address(d):
    return str(ipaddress.ip_interface(d["ip"] + "/" + d["mask"]))


def ip(verb, d):
    subprocess.run(["ip", "addr", verb, address(d), "brd", "+", "dev", "lan0"], check=False)


class Page(BaseHTTPRequestHandler):
    def do_GET(self):
        local = self.connection.getsockname()[0]
        d = next((d for d in devices if d["ip"] == local), None)
        if d is None:
            return self.send_error(404)
        ports = ",".join(f"{k}:{v}" for k, v in d["services"].items())
        if self.path == "/":
            ports = f"<[[{ports}]]>"
        body = (f'<html><body><h1>{d["hostname"]}</h1>\n'
                f'<input type="hidden" id="ports" value="{ports}">\n</body></html>\n').encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


for d in devices:
    ip("add", d)
threading.Thread(target=ThreadingHTTPServer(("", 8181), Page).serve_forever, daemon=True).start()

udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
udp.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
udp.bind(("", 8600))
while True:
    data, peer = udp.recvfrom(4096)
    try:
        msg = json.loads(data)
    except ValueError:
        continue
    if msg.get("cmd") == "search":
        for d in devices:
            reply = {k: v for k, v in d.items() if k != "remotepwd"}
            udp.sendto(json.dumps(dict(reply, cmd="device", pc=msg.get("pc"))).encode(), peer)
    elif msg.get("cmd") == "config":
        for d in devices:
            if d["mac"] == msg.get("mac"):
                ip("del", d)
                d["ip"], d["mask"] = msg["ip"], msg["mask"]
                ip("add", d)
                print("moved", d["hostname"], "to", d["ip"], flush=True)

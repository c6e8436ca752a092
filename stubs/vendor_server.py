#!/usr/bin/env python3
"""Stand-in for the vendor's web server (not the vendor's code): a small HTTP server on this machine.

The program reaches it through the JVM's standard proxy settings (-Dhttp.proxyHost=127.0.0.1
-Dhttp.proxyPort=PORT), so every http:// address the program asks for arrives here. It serves
files from a folder, by host and path: the update check's <host>/<locale>/SNCWinUpdate.txt is the
file FOLDER/<host>/<locale>/SNCWinUpdate.txt. The online registration's regURL.txt is answered
with this server's own registration address, and each POST to that address is appended to
FOLDER/registrations.log and answered "done".

usage: vendor_server.py PORT FOLDER
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

REGISTRATION_URL = "http://registration.example/register"


class Handler(BaseHTTPRequestHandler):
    def where(self):
        url = urlsplit(self.path)
        host = url.hostname or self.headers.get("Host", "").split(":")[0]
        return host, url.path

    def answer(self, code, body):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        host, path = self.where()
        if path.endswith("/regURL.txt"):
            return self.answer(200, REGISTRATION_URL + "\n")
        file = os.path.normpath(os.path.join(FOLDER, host, path.lstrip("/")))
        if not file.startswith(FOLDER) or not os.path.isfile(file):
            return self.answer(404, "not found\n")
        with open(file, encoding="utf-8") as f:
            self.answer(200, f.read())

    def do_POST(self):
        host, path = self.where()
        body = self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode("utf-8")
        if "http://" + host + path != REGISTRATION_URL:
            return self.answer(404, "not found\n")
        with open(os.path.join(FOLDER, "registrations.log"), "a", encoding="utf-8") as log:
            log.write(body.strip() + "\n")
        self.answer(200, "done\n")


if __name__ == "__main__":
    PORT = int(sys.argv[1])
    FOLDER = os.path.abspath(sys.argv[2])
    os.makedirs(FOLDER, exist_ok=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()

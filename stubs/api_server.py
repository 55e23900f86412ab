#!/usr/bin/env python3
"""Stand-in for the TV app's API server, which can't be had here.

Serves the calls of io.melritia.tv.network.Service from api_data.json beside this file:
  POST /login          form username, password -> {"token": ...}; wrong ones: 401
  GET  /user           the user of the token in the Authorization header
  GET  /search?q=...   the titles whose title or excerpt contains q (any case)
  GET  /series/<slug>  the title's detail (header_background); unknown slug: 404
Every call but login needs a token that login issued; without one it answers 401.
Refusals are plain text. Run: python3 stubs/api_server.py [--port 8080]
"""
import argparse
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
TITLES = {t["slug"]: t for t in DATA["titles"]}
SESSIONS = {}  # token -> user


def item(slug):
    title = TITLES[slug]
    return {"slug": slug, "title": title["title"], "excerpt": title["excerpt"]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode() if status == 200 else body.encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json" if status == 200 else "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if urlsplit(self.path).path != "/login":
            return self.answer(404, "Not found")
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode())
        name, password = form.get("username", [""])[0], form.get("password", [""])[0]
        for user in DATA["users"]:
            if user["username"] == name and user["password"] == password:
                token = secrets.token_hex(16)
                SESSIONS[token] = user
                return self.answer(200, {"token": token})
        self.answer(401, "Wrong user name or password")

    def do_GET(self):
        url = urlsplit(self.path)
        user = SESSIONS.get(self.headers.get("Authorization"))
        if user is None:
            return self.answer(401, "Unknown or missing session token")
        if url.path == "/user":
            return self.answer(200, {"name": user["name"], "avatar": user["avatar"],
                                     "wishlist": [item(s) for s in user["wishlist"]],
                                     "favoriten": [item(s) for s in user["favoriten"]]})
        if url.path == "/search":
            query = parse_qs(url.query).get("q", [""])[0]
            found = [item(s) for s, t in TITLES.items()
                     if query.lower() in t["title"].lower() or query.lower() in t["excerpt"].lower()]
            return self.answer(200, {"title": query, "items": found})
        if url.path.startswith("/series/"):
            title = TITLES.get(unquote(url.path[len("/series/"):]))
            if title is not None:
                return self.answer(200, {"header_background": title["header_background"]})
        self.answer(404, "Not found")


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    port = parser.parse_args().port
    print(f"API stub on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()

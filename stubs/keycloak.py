#!/usr/bin/env python3
"""A plain stand-in for the Keycloak server: token, userinfo and logout for one user; any code works once.
python3 stubs/keycloak.py [user] [port]   (defaults: demo, 8180)"""
import json, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

USER = sys.argv[1] if len(sys.argv) > 1 else "demo"
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8180
BASE = "/realms/settools/protocol/openid-connect/"
used_codes, sessions = set(), {}  # access token: refresh token


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        self.send_response(status)
        self.end_headers()  # HTTP/1.0: the body ends where the connection closes
        self.wfile.write((body if isinstance(body, str) else json.dumps(body)).encode())

    def do_POST(self):
        form = dict(parse_qsl(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()))
        access = self.headers.get("Authorization", "").removeprefix("Bearer ")
        call = self.path.removeprefix(BASE)
        if (call == "token" and form.get("grant_type") == "authorization_code" and form.get("client_id")
                and form.get("redirect_uri") and form.get("code") not in used_codes | {None, ""}):
            used_codes.add(form["code"])
            access, refresh = secrets.token_urlsafe(24), secrets.token_urlsafe(24)
            sessions[access] = refresh
            return self.answer(200, {"access_token": access, "expires_in": 300, "refresh_expires_in": 1800,
                                     "refresh_token": refresh})
        if call == "userinfo" and access in sessions:
            return self.answer(200, {"sub": USER, "preferred_username": USER, "name": USER.capitalize(),
                                     "email": USER + "@example.com", "email_verified": True})
        if call == "logout" and form.get("client_id") and sessions.get(access, 0) == form.get("refresh_token"):
            del sessions[access]
            return self.answer(200, "logged out")
        self.answer(401 if call == "userinfo" else 400, {"error": "invalid_grant"})


ThreadingHTTPServer(("localhost", PORT), Handler).serve_forever()

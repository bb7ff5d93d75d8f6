# Stand-in for the tracking server that the app talks to (login, devices, alerts), which cannot be
# had here. python3 standard library only: python3 stubs/server.py [port], 8080 by default, on
# localhost. The user, devices and first alerts come from data.json beside it; alerts live in memory.
import itertools
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = json.loads((Path(__file__).parent / "data.json").read_text())
ALERTS = {alert["id"]: alert for alert in DATA["alerts"]}
NEW_IDS = itertools.count(max(ALERTS, default=0) + 1)
TOKENS = set()
NUMBERS = ("speed", "offline_duration", "distance", "period", "radius")


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, method):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode())
        parts = url.path.strip("/").split("/")
        if (method, parts) == ("POST", ["login"]):
            user = DATA["user"]
            if form.get("email") != [user["email"]] or form.get("password") != [user["password"]]:
                return self.reply(401, {"message": "Wrong email or password"})
            token = secrets.token_hex(16)
            TOKENS.add(token)
            return self.reply(200, {"token": token})
        if query.get("token", [""])[0] not in TOKENS:
            return self.reply(401, {"message": "Invalid token"})
        if (method, parts) == ("GET", ["devices"]):
            return self.reply(200, DATA["devices"])
        if (method, parts) == ("GET", ["alerts"]):
            return self.reply(200, list(ALERTS.values()))
        if (method, parts) == ("POST", ["alerts"]):
            if not form.get("name") or not form.get("type") or not form.get("devices"):
                return self.reply(422, {"message": "name, type and devices are required"})
            alert = {"id": next(NEW_IDS), "name": form["name"][0], "type": form["type"][0],
                     "devices": [int(d) for d in form["devices"]]}
            alert.update({key: int(form[key][0]) for key in NUMBERS if key in form})
            alert.update({key: float(form[key][0]) for key in ("lat", "lng") if key in form})
            ALERTS[alert["id"]] = alert
            return self.reply(200, {"status": 1, "id": alert["id"]})
        if method == "DELETE" and len(parts) == 2 and parts[0] == "alerts":
            if ALERTS.pop(int(parts[1]) if parts[1].isdigit() else None, None) is None:
                return self.reply(404, {"message": "Alert not found"})
            return self.reply(200, {"status": 1})
        return self.reply(404, {"message": "Not found"})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()

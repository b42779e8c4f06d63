#!/usr/bin/env python3
"""Stand-in for the app's server (Config.Build.SERVER, IMAGE_SERVER and WEBSITE), which cannot be
had here. Written from the app's callers alone: it answers every /R- endpoint that the app posts,
keeps its state in memory (seeded from stubs/seed.json), stores uploaded files and serves them as
the image server, and serves the web pages that the app opens.

    python3 stubs/server.py [--port 0] [--min-version 0] [--port-file FILE]

The app's SERVER is http://127.0.0.1:PORT/app, IMAGE_SERVER http://127.0.0.1:PORT/upload and
WEBSITE http://127.0.0.1:PORT/. A client whose version is below --min-version is told to update
and gets the uri of the update file served at /update.apk.
"""
import argparse, datetime, email.parser, email.policy, json, mimetypes, os, secrets, struct, sys
import tempfile, threading, urllib.parse, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SITE_FIELDS = ["id", "site_status_id", "location_id", "girl_type_id", "token_balance", "token_balance_free",
               "payment_to", "payment_from", "title_chi", "name_chi", "name_chi_short", "remark_chi",
               "banner_image_code", "qr_image_code", "address_chi", "contact_chi", "wechat_chi", "consume_chi",
               "open_hour_chi"]
GIRL_FIELDS = ["id", "site_id", "girl_status_id", "title_chi", "name_chi", "remark_chi", "is_online", "age",
               "height_cm", "weight_kg", "size_breast", "size_cup", "size_waist", "size_hip", "price",
               "working_hour_chi", "tel_chi", "birthplace_chi", "wechat_chi", "qr_image_code", "payment_to",
               "modify_at"]
SITE_EDITABLE = ["site_status_id", "location_id", "girl_type_id", "title_chi", "name_chi", "name_chi_short",
                 "address_chi", "contact_chi", "wechat_chi", "consume_chi", "open_hour_chi"]
GIRL_EDITABLE = ["girl_status_id", "title_chi", "name_chi", "remark_chi", "age", "height_cm", "weight_kg",
                 "size_breast", "size_cup", "size_waist", "size_hip", "price", "working_hour_chi", "tel_chi",
                 "birthplace_chi", "wechat_chi"]
SITE_ONLINE, SITE_OFFLINE = "1", "2"


class Fail(Exception):
    """An answer of result "error" with this code."""


def png(path, rgb, w=64, h=48):
    """A solid-colour placeholder picture for a seeded code."""
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Store:
    def __init__(self, seed, upload_dir):
        self.lock = threading.RLock()
        self.users = seed["users"]
        self.sites = {s["id"]: s for s in seed["sites"]}
        self.girls = {g["id"]: g for g in seed["girls"]}
        self.lists = seed["lists"]
        self.tokens = {}
        self.next_id = 1 + max(int(i) for i in list(self.sites) + list(self.girls))
        self.upload_dir = upload_dir
        for rec in list(self.sites.values()) + list(self.girls.values()):
            for code in rec.get("photo_code", []) + [rec.get("banner_image_code", ""), rec.get("qr_image_code", "")]:
                if code:
                    colour = zlib.crc32(code.encode()).to_bytes(4, "big")[:3]
                    png(os.path.join(upload_dir, code), colour)
                    png(os.path.join(upload_dir, code.replace(".", "-thumbnail.")), colour, 32, 24)

    # -- helpers --------------------------------------------------------------------------------
    def new_id(self):
        self.next_id += 1
        return str(self.next_id - 1)

    def user(self, body):
        name = self.tokens.get(body.get("r_accesstoken", ""))
        if name is None:
            raise Fail("操作失敗, 請重新登入")
        return next(u for u in self.users if u["username"] == name)

    def visible_sites(self, user):
        if user["type"].lower() == "supervisor":
            return list(self.sites.values())
        if user["type"].lower() == "mommy":
            return [s for s in self.sites.values() if s["id"] == user.get("site_id")]
        return [s for s in self.sites.values() if s.get("owner") == user["username"]]

    def site(self, user, site_id):
        for s in self.visible_sites(user):
            if s["id"] == str(site_id):
                return s
        raise Fail("操作失敗")

    def girl(self, user, girl_id):
        g = self.girls.get(str(girl_id))
        if g is None:
            raise Fail("操作失敗")
        self.site(user, g["site_id"])
        return g

    @staticmethod
    def today():
        return datetime.date.today().isoformat()

    def site_json(self, s):
        out = {"r_" + k: str(s.get(k, "")) for k in SITE_FIELDS}
        out["r_online_count"] = str(sum(1 for g in self.girls.values() if g["site_id"] == s["id"] and g.get("is_online") == "Y"))
        out["r_photo_code"] = list(s.get("photo_code", []))
        out["r_video_code"] = list(s.get("video_code", []))
        return out

    def girl_json(self, g):
        out = {"r_" + k: str(g.get(k, "")) for k in GIRL_FIELDS}
        out["withinCardPeriod"] = "True" if g.get("payment_to", "") >= self.today() else "False"
        out["r_photo_code"] = list(g.get("photo_code", []))
        out["r_video_code"] = list(g.get("video_code", []))
        return out

    def listing(self, user, rows):
        return {"data": rows, "total": len(rows), "token": str(user["token"])}

    def save_files(self, files):
        codes = []
        for name, data in files:
            code = uuid.uuid4().hex + os.path.splitext(name)[1].lower()
            for target in (code, code.replace(".", "-thumbnail.")):
                with open(os.path.join(self.upload_dir, target), "wb") as f:
                    f.write(data)
            codes.append(code)
        return codes

    def drop_file(self, code):
        for target in (code, code.replace(".", "-thumbnail."), code + ".png"):
            try:
                os.remove(os.path.join(self.upload_dir, target))
            except OSError:
                pass

    # -- endpoints ------------------------------------------------------------------------------
    def handle(self, name, body, files, base, min_version):
        with self.lock:
            if name == "R-CHECK-VERSION":
                force = int(body.get("version", 0)) < min_version
                return {"is_force_update": force, "uri": base + "update.apk" if force else ""}
            if name == "R-LOGIN":
                key = body.get("r_username", "")
                u = next((u for u in self.users if key in (u["username"], u.get("email"))), None)
                if u is None:
                    raise Fail("USER_NOT_FOUND")
                if u["password"] != body.get("r_password"):
                    raise Fail("WRONG_PASSWORD")
                token = secrets.token_hex(16)
                self.tokens[token] = u["username"]
                out = {"r_username": u["username"], "r_userType": u["type"], "r_siteID": u.get("site_id", "0"),
                       "r_accesstoken": token}
                if u.get("web"):
                    out["web"] = [{"title": w["title"], "url": urllib.parse.urljoin(base, w["url"])} for w in u["web"]]
                return out
            if name == "R-REGISTER":
                mail = body.get("r_username", "")
                if any(mail in (u["username"], u.get("email")) for u in self.users):
                    raise Fail("USER_EXISTS")
                password = secrets.token_hex(4)
                self.users.append({"username": mail, "email": mail, "password": password, "type": "Normal", "token": 0})
                print("[mail] to %s: your password is %s" % (mail, password), flush=True)
                return {}

            user = self.user(body)
            if name == "R-CHANGE-PASSWORD":
                if user["password"] != body.get("r_password"):
                    raise Fail("WRONG_PASSWORD")
                user["password"] = body.get("r_new_password", "")
                return {}
            if name in ("R-SITE-STATUS-LIST", "R-LOCATION-LIST", "R-GIRL-TYPE-LIST", "R-GIRL-STATUS-LIST"):
                return self.listing(user, self.lists[name])

            if name == "R-SITE-LIST":
                return self.listing(user, [self.site_json(s) for s in self.visible_sites(user)])
            if name == "R-SITE-SEARCH":
                text = body.get("text", "")
                rows = [s for s in self.visible_sites(user) if text == s["id"] or any(
                    text in str(s.get(k, "")) for k in ("name_chi", "name_chi_short", "title_chi", "banner_image_code", "qr_image_code"))
                    or any(text in c for c in s.get("photo_code", []) + s.get("video_code", []))]
                return self.listing(user, [self.site_json(s) for s in rows])
            if name == "R-SITE-CREATE":
                data = body.get("r_site_data") or {}
                s = {k: str(data.get("r_" + k) or "") for k in SITE_EDITABLE}
                s.update(id=self.new_id(), owner=user["username"], token_balance="0", token_balance_free="0",
                         payment_from="---", payment_to="---", photo_code=[], video_code=[])
                self.sites[s["id"]] = s
                return {"data": [self.site_json(s)], "total": 1}
            if name == "R-GIRL-CREATE":
                data = body.get("r_girl_data") or {}
                s = self.site(user, data.get("r_site_id", ""))
                g = {k: str(data.get("r_" + k) or "") for k in GIRL_EDITABLE}
                g.update(id=self.new_id(), site_id=s["id"], is_online="N", payment_to="", modify_at=self.today(),
                         photo_code=[], video_code=[])
                self.girls[g["id"]] = g
                return {"data": [self.girl_json(g)], "total": 1}

            if name.startswith("R-SITE-"):
                data = body.get("r_site_data")
                s = self.site(user, data.get("r_id") if data else body.get("r_site_id", ""))
                return self.site_action(name[len("R-SITE-"):], user, s, body, files)
            if name == "R-GIRL-LIST" or name == "R-GIRL-SEARCH":
                s = self.site(user, body.get("r_site_id", ""))
                text = body.get("text")
                rows = [g for g in self.girls.values() if g["site_id"] == s["id"] and (text is None or text == g["id"] or any(
                    text in str(g.get(k, "")) for k in ("name_chi", "title_chi", "qr_image_code")) or any(
                    text in c for c in g.get("photo_code", []) + g.get("video_code", [])))]
                return self.listing(user, [self.girl_json(g) for g in rows])
            if name.startswith("R-GIRL-"):
                data = body.get("r_girl_data")
                g = self.girl(user, data.get("r_id") if data else body.get("r_girl_id", ""))
                return self.girl_action(name[len("R-GIRL-"):], user, g, body, files)
            raise Fail("操作失敗")

    def media(self, rec, action, body, files):
        """Uploads and deletes of photos, videos, banner and QR code, shared by sites and girls."""
        kind, verb = action.split("-")
        if kind in ("PHOTO", "VIDEO"):
            codes = rec.setdefault(kind.lower() + "_code", [])
            if verb == "UPLOAD":
                new = self.save_files(files)
                codes.extend(new)
                for code in new if kind == "VIDEO" else []:
                    png(os.path.join(self.upload_dir, code + ".png"), (40, 40, 40))  # the list's thumbnail
                return {"file": new}
            if body.get("r_code") in codes:
                codes.remove(body["r_code"])
                self.drop_file(body["r_code"])
            return {}
        field = "banner_image_code" if kind == "BANNER" else "qr_image_code"
        if verb == "UPLOAD":
            if not files:
                raise Fail("操作失敗")
            if rec.get(field):
                self.drop_file(rec[field])
            rec[field] = self.save_files(files[:1])[0]
            return {"file": rec[field]}
        if rec.get(field) and rec[field] == body.get("r_code"):
            self.drop_file(rec[field])
            rec[field] = ""
        return {}

    def site_action(self, action, user, s, body, files):
        if action == "DETAIL":
            return self.listing(user, [self.site_json(s)])
        if action == "DETAIL-EDIT":
            data = body["r_site_data"]
            s.update({k: str(data["r_" + k]) for k in SITE_EDITABLE if data.get("r_" + k) is not None})
            return {}
        if action == "REMARK-EDIT":
            s["remark_chi"] = body.get("r_remark_chi", "")
            return {}
        if action == "DELETE":
            del self.sites[s["id"]]
            for g in [g for g in self.girls.values() if g["site_id"] == s["id"]]:
                del self.girls[g["id"]]
            return {}
        if action == "ADD-TOKEN":
            amount = int(body.get("r_token", 0))
            if amount < 0 or user["token"] < amount:
                raise Fail("AGENT_NOT_ENOUGH_TOKEN")
            user["token"] -= amount
            s["token_balance"] = str(int(s.get("token_balance") or 0) + amount)
            return {"token": str(user["token"])}
        if action == "ONLINE":
            if s.get("payment_from", "---") == "---" or s.get("payment_to", "") < self.today():
                raise Fail("MONTHLY_FEE_EXPIRED")
            s["site_status_id"] = SITE_ONLINE
            return {}
        if action == "OFFLINE":
            s["site_status_id"] = SITE_OFFLINE
            return {}
        return self.media(s, action, body, files)

    def girl_action(self, action, user, g, body, files):
        if action == "DETAIL":
            return self.listing(user, [self.girl_json(g)])
        if action == "DETAIL-EDIT":
            data = body["r_girl_data"]
            g.update({k: str(data["r_" + k]) for k in GIRL_EDITABLE if data.get("r_" + k) is not None})
            g["modify_at"] = self.today()
            return {}
        if action == "DELETE":
            del self.girls[g["id"]]
            return {}
        if action == "ONLINE":
            if g.get("payment_to", "") < self.today():
                s = self.sites[g["site_id"]]
                free, paid = int(s.get("token_balance_free") or 0), int(s.get("token_balance") or 0)
                if free + paid < 1:
                    raise Fail("SITE_NOT_ENOUGH_TOKEN")
                if free > 0:
                    s["token_balance_free"] = str(free - 1)
                else:
                    s["token_balance"] = str(paid - 1)
                # One card lasts until 23:59 of the next day.
                g["payment_to"] = (datetime.date.today() + datetime.timedelta(days=1)).isoformat()
            g["is_online"] = "Y"
            return {}
        if action == "OFFLINE":
            g["is_online"] = "N"
            return {}
        return self.media(g, action, body, files)


def make_handler(store, min_version, update_file):
    class Handler(BaseHTTPRequestHandler):
        def base(self):
            return "http://%s/" % self.headers.get("Host", "127.0.0.1")

        def send(self, code, data, ctype):
            self.send_response(code)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            raw = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            ctype = self.headers.get("Content-Type", "")
            files, body = [], {}
            if ctype.startswith("multipart/"):
                msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                    b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
                for part in msg.iter_parts():
                    if part.get_filename():
                        files.append((part.get_filename(), part.get_payload(decode=True)))
                    elif part.get_param("name", header="content-disposition") == "json":
                        body = json.loads(part.get_payload(decode=True) or b"{}")
            elif raw:
                body = json.loads(raw)
            name = self.path.rstrip("/").rsplit("/", 1)[-1]
            try:
                answer = {"result": "success"}
                answer.update(store.handle(name, body, files, self.base(), min_version))
            except Fail as e:
                answer = {"result": "error", "error": str(e)}
            self.send(200, json.dumps(answer, ensure_ascii=False).encode(), "application/json; charset=utf-8")

        def do_GET(self):
            path = urllib.parse.urlparse(self.path)
            if path.path.startswith("/upload/"):
                target = os.path.join(store.upload_dir, os.path.basename(path.path))
                if os.path.isfile(target):
                    with open(target, "rb") as f:
                        return self.send(200, f.read(), mimetypes.guess_type(target)[0] or "application/octet-stream")
                return self.send(404, b"not found", "text/plain")
            if path.path == "/update.apk" and update_file:
                with open(update_file, "rb") as f:
                    return self.send(200, f.read(), "application/vnd.android.package-archive")
            query = urllib.parse.parse_qs(path.query)
            title = "%s %s" % (query.get("page", [""])[0], query.get("no", [""])[0]) if query else path.path.strip("/")
            page = "<html><body><h1>%s</h1></body></html>" % title
            self.send(200, page.encode(), "text/html; charset=utf-8")

        def log_message(self, fmt, *args):
            sys.stderr.write("[server] " + fmt % args + "\n")

    return Handler


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--min-version", type=int, default=0)
    ap.add_argument("--update-file", default=None)
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    ap.add_argument("--port-file", default=None)
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        store = Store(json.load(f), tempfile.mkdtemp(prefix="stand-in-upload-"))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(store, args.min_version, args.update_file))
    port = server.server_address[1]
    if args.port_file:
        with open(args.port_file, "w") as f:
            f.write(str(port))
    print("stand-in server on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for the image-search service that image_search_url names, on this machine only.

It takes ImageUploader's multipart POST, reads the "encoded_image" part and answers with a
redirect page whose HREF line holds the result link, computed from the image's bytes; a request
with no image gets a page with no link. A GET of a result link shows which image it stands for.
Run: python3 stubs/image_search.py [port]   (port 8089 by default, on 127.0.0.1)
"""
import hashlib
import sys
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, HTTPServer


class ImageSearch(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        head = b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n"
        form = BytesParser(policy=HTTP).parsebytes(head + body)
        images = [part.get_payload(decode=True) for part in (form.iter_parts() if form.is_multipart() else [])
                  if part.get_param("name", header="content-disposition") == "encoded_image"]
        if not images:
            return self.answer(400, "<HTML><BODY>No image was sent.</BODY></HTML>")
        link = "http://127.0.0.1:%d/search?image=%s" % (self.server.server_port, hashlib.sha256(images[0]).hexdigest())
        self.answer(302, '<HTML><HEAD><TITLE>302 Moved</TITLE></HEAD><BODY>\n<H1>302 Moved</H1>\n'
                         'The document has moved\n<A HREF="%s">here</A>.\n</BODY></HTML>' % link, link)

    def do_GET(self):
        self.answer(200, "<HTML><BODY>Results for the image %s</BODY></HTML>" % self.path.partition("image=")[2])

    def answer(self, status, page, location=None):
        data = page.encode()
        self.send_response(status)
        if location:
            self.send_header("Location", location)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), ImageSearch)
    print("image search stand-in listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()

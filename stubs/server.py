#!/usr/bin/env python3
"""Stand-in server on 127.0.0.1:9100 for the outside services that the program calls, not the real ones:
the outpatient service (/checkup/...), which keeps checkup records in memory; the center service
(/internetHospital/queryDeliveryInfo), which looks orders up in orders.json; and the cloud printer API
(/Api/Open/), which prints each receipt by appending it to data/paper.txt, one JSON line a receipt."""
import itertools
import json
import os
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAPER = os.path.join(HERE, 'data', 'paper.txt')
records = {}
next_id = itertools.count(1)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json;charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == '/checkup/queryCheckupAllInfo':
            self.answer(records.get(int(query.get('id', 0))))
        elif url.path == '/checkup/CheckupMainRecord':
            self.answer([r for r in records.values() if r['sfz']['idCard'] == query.get('idCard')])
        else:
            self.send_error(404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        path = urlparse(self.path).path
        if path == '/checkup/saveAllMeasurementData':
            record = json.loads(body)
            if not (record.get('sfz') or {}).get('idCard'):
                return self.answer({'code': '500', 'msg': '身份证号不能为空', 'data': None})
            record['id'] = next(next_id)
            records[record['id']] = record
            self.answer({'code': '200', 'msg': '保存成功', 'data': record['id']})
        elif path == '/internetHospital/queryDeliveryInfo':
            query = json.loads(body)
            with open(os.path.join(HERE, 'orders.json'), encoding='utf-8') as f:
                order = json.load(f).get(query.get('payOrderNo'))
            if not order or order['outpatientNo'] != query.get('outpatientNo'):
                return self.answer({'code': 404, 'msg': '未查询到订单：%s' % query.get('payOrderNo')})
            self.answer({'code': 200, 'msg': '成功', 'data': order})
        elif path == '/Api/Open/':
            form = {k: v[0] for k, v in parse_qs(body).items()}
            if not form.get('sn') or not form.get('content'):
                return self.answer({'ret': 1002, 'msg': '参数错误：sn与content不能为空', 'data': None})
            with open(PAPER, 'a', encoding='utf-8') as f:
                f.write(json.dumps({'sn': form['sn'], 'content': form['content']}, ensure_ascii=False) + '\n')
            self.answer({'ret': 0, 'msg': 'ok', 'data': '%s_%d' % (form['sn'], time.time() * 1000)})
        else:
            self.send_error(404)


os.makedirs(os.path.dirname(PAPER), exist_ok=True)
ThreadingHTTPServer(('127.0.0.1', 9100), Handler).serve_forever()

// Stand-in for the app's chat backend and update server, used for local runs and tests.
// One HTTPS server for backend.example (chat API + WebSocket), api.app.example (update check)
// and site.example (web site). State = seed.json + messages posted while running (in memory).
'use strict';
const fs = require('fs');
const https = require('https');
const path = require('path');
const { WebSocket, WebSocketServer } = require('ws');

const PORT = Number(process.env.PORT || 443);
const PING_INTERVAL_MS = Number(process.env.PING_INTERVAL_MS || 20000);
const MEDIA_DIR = path.join(__dirname, 'media');
const MEDIA_TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg' };
const PREVIEWS = { 1: '[图片]', 2: '[语音]' };
const HTML = '<!doctype html><meta charset="utf-8"><title>App</title><h1>App</h1><p>本地替身站点。</p>\n';

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const users = new Map(seed.users.map((u) => [u.id, u]));
const byToken = new Map(seed.users.map((u) => [u.token, u]));
const groups = new Map(seed.groups.map((g) => [g.id, g]));
const convs = new Map(seed.conversations.map((c) => [c.conv_id, c]));
const messages = seed.messages.map((m) => ({ ...m, sender_name: users.get(m.sender_id).nickname }));
let nextId = messages.reduce((max, m) => Math.max(max, m.id), 0) + 1;
const sockets = new Map(); // user id -> Set of open WebSockets

function log(...parts) {
  console.log(new Date().toISOString(), ...parts);
}

function send(res, status, body, type = 'application/json; charset=utf-8') {
  const data = typeof body === 'string' || Buffer.isBuffer(body) ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(data) });
  res.end(data);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    let data = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { data += chunk; });
    req.on('end', () => resolve(data));
    req.on('error', reject);
  });
}

// Summary of a chat for `user`: muted flag, unread count (read markers are all 0) and last message.
function chatSummary(user, key, id) {
  const list = messages.filter((m) => m[key] === id);
  const last = list[list.length - 1];
  const mutes = (seed.mutes[user.id] || {})[key === 'group_id' ? 'groups' : 'conversations'] || [];
  return {
    muted: mutes.includes(id),
    unread: list.filter((m) => m.sender_id !== user.id && m.id > 0).length,
    last_message: last ? {
      id: last.id,
      sender_id: last.sender_id,
      sender_name: last.sender_name,
      preview: last.msg_type === 0 ? last.content : PREVIEWS[last.msg_type],
    } : null,
  };
}

function listGroups(req, res, user) {
  const mine = seed.groups.filter((g) => g.members.includes(user.id));
  send(res, 200, { groups: mine.map((g) => ({ id: g.id, name: g.name, ...chatSummary(user, 'group_id', g.id) })) });
}

function listConversations(req, res, user) {
  const mine = seed.conversations.filter((c) => c.members.includes(user.id));
  send(res, 200, {
    conversations: mine.map((c) => {
      const peer = users.get(c.members.find((id) => id !== user.id));
      const { muted, unread, last_message } = chatSummary(user, 'conv_id', c.conv_id);
      return { conv_id: c.conv_id, muted, unread, peer: { id: peer.id, nickname: peer.nickname }, last_message };
    }),
  });
}

async function postMessage(req, res, user) {
  let body = null;
  try { body = JSON.parse(await readBody(req)); } catch { /* stays null */ }
  const key = body && Number.isInteger(body.group_id) ? 'group_id' : 'conv_id';
  const msgType = body && body.msg_type !== undefined ? body.msg_type : 0;
  const valid = body && typeof body === 'object' && Number.isInteger(body[key])
    && !('group_id' in body && 'conv_id' in body)
    && typeof body.content === 'string' && [0, 1, 2].includes(msgType);
  if (!valid) return send(res, 400, { error: 'bad request' });
  const chat = key === 'group_id' ? groups.get(body.group_id) : convs.get(body.conv_id);
  if (!chat || !chat.members.includes(user.id)) return send(res, 403, { error: 'forbidden' });

  const msg = { id: nextId++, [key]: body[key], sender_id: user.id, sender_name: user.nickname,
    content: body.content, msg_type: msgType };
  messages.push(msg);
  const frame = JSON.stringify(key === 'group_id'
    ? { type: 'message', data: { id: msg.id, group_id: msg.group_id, group_name: chat.name, sender_id: msg.sender_id,
      sender_name: msg.sender_name, content: msg.content, msg_type: msg.msg_type } }
    : { type: 'dm', data: msg });
  let pushed = 0;
  for (const id of chat.members.filter((m) => m !== user.id)) {
    for (const ws of sockets.get(id) || []) {
      if (ws.readyState === WebSocket.OPEN) { ws.send(frame); pushed++; }
    }
  }
  log(`message ${msg.id} ${key}=${msg[key]} from user ${user.id}, pushed to ${pushed} socket(s)`);
  send(res, 200, { message: msg });
}

function appVersion(res, params) {
  const code = params.get('version_code');
  if (!/^\d+$/.test(code || '')) return send(res, 400, { error: 'bad version_code' });
  const v = seed.app_version;
  send(res, 200, { has_update: v.version_code > Number(code), version_code: v.version_code,
    version_name: v.version_name, notes: v.notes, download_url: v.download_url,
    force: Number(code) < v.min_supported_code });
}

function media(res, name) {
  const type = MEDIA_TYPES[path.extname(name)];
  if (!type || !/^[\w-][\w.-]*$/.test(name)) return send(res, 404, { error: 'not found' });
  fs.readFile(path.join(MEDIA_DIR, name), (err, data) => (err
    ? send(res, 404, { error: 'not found' }) : send(res, 200, data, type)));
}

const API = {
  'GET /api/v1/groups': listGroups,
  'GET /api/v1/conversations': listConversations,
  'POST /api/v1/messages': postMessage,
};

async function handle(req, res) {
  const url = new URL(req.url, 'https://localhost');
  const route = `${req.method} ${url.pathname}`;
  if (route === 'GET /') return send(res, 200, HTML, 'text/html; charset=utf-8');
  if (route === 'GET /api/v1/app/version') return appVersion(res, url.searchParams);
  if (route.startsWith('GET /media/')) return media(res, url.pathname.slice('/media/'.length));
  if (!API[route]) return send(res, 404, { error: 'not found' });
  const match = /^Bearer (.+)$/.exec(req.headers.authorization || '');
  const user = match && byToken.get(match[1]);
  if (!user) return send(res, 401, { error: 'unauthorized' });
  return API[route](req, res, user);
}

function onConnection(ws, user) {
  const set = sockets.get(user.id) || new Set();
  sockets.set(user.id, set.add(ws));
  log(`WS open user ${user.id} (${set.size} open)`);
  const timer = setInterval(() => ws.ping(), PING_INTERVAL_MS);
  ws.on('message', (data, isBinary) => {
    let msg = null;
    try { msg = JSON.parse(data); } catch { /* ignored */ }
    if (!isBinary && msg && msg.type === 'ping') ws.send(JSON.stringify({ type: 'pong' }));
  });
  ws.on('error', (err) => log(`WS error user ${user.id}: ${err.message}`));
  ws.on('close', (code) => {
    clearInterval(timer);
    set.delete(ws);
    log(`WS close user ${user.id} code ${code} (${set.size} open)`);
  });
}

const server = https.createServer({
  cert: fs.readFileSync(process.env.TLS_CERT),
  key: fs.readFileSync(process.env.TLS_KEY),
}, (req, res) => {
  res.on('finish', () => log(req.method, req.headers.host, req.url, res.statusCode));
  handle(req, res).catch((err) => {
    log(`error: ${err.stack}`);
    if (!res.headersSent) send(res, 500, { error: 'internal' });
  });
});

const wss = new WebSocketServer({ noServer: true });
server.on('upgrade', (req, socket, head) => {
  const url = new URL(req.url, 'https://localhost');
  const user = byToken.get(url.searchParams.get('token'));
  const status = url.pathname !== '/ws' ? '404 Not Found' : user ? null : '401 Unauthorized';
  if (status) {
    log('WS', req.url, status);
    socket.on('error', () => {});
    return socket.end(`HTTP/1.1 ${status}\r\nConnection: close\r\nContent-Length: 0\r\n\r\n`);
  }
  wss.handleUpgrade(req, socket, head, (ws) => onConnection(ws, user));
});

server.listen(PORT, '127.0.0.1', () => log(`listening on https://127.0.0.1:${PORT}`));

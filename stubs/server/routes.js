// Stand-in for the app's own backend, which is not part of the project (see README): the REST routes
// the app's Retrofit services call (service discovery, menu, search, products, categories,
// recommendations, availability, cart, session, checkout, gift cards, loyalty, gift invites, ID
// scanner), plus the zone/copy files the session names, placeholder images, Mapbox-form geocoding
// over data/addresses.json, a Customer.io recorder and the upload target of the app's S3 stand-in.
'use strict';
const express = require('express');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const C = require('./common');
const O = require('./orders');
const { Q, M, HttpError, catalog, cityData, mk } = C;

const r = express.Router();
const B = C.BASE;
const abs = u => (u && u.startsWith('/') ? B + u : u);
const rnd = () => crypto.randomBytes(16).toString('hex');
const need = u => { if (!u) throw new HttpError(401, 'Please sign in', 'Sign in to continue.'); return u; };

// ---- uploads (raw bodies, stored under runtime/uploads/<bucket>/<key>) ----
function uploadPath(req) {
  const parts = [req.params.bucket, ...[].concat(req.params.key).join('/').split('/')];
  if (parts.some(s => !s || s === '.' || s === '..')) throw new HttpError(400, 'Upload failed', 'Invalid upload path.');
  return path.join(C.RUNTIME, 'uploads', ...parts);
}
async function upload(req, res) {
  const file = uploadPath(req), body = Buffer.isBuffer(req.body) ? req.body : Buffer.alloc(0);
  await fs.promises.mkdir(path.dirname(file), { recursive: true });
  await fs.promises.writeFile(file, body);
  const key = [].concat(req.params.key).join('/');
  res.json({ bucket: req.params.bucket, key, url: `${B}/upload/${req.params.bucket}/${key}`, size: body.length });
}
const raw = express.raw({ type: () => true, limit: '30mb' });
r.put('/upload/:bucket/*key', raw, upload);
r.post('/upload/:bucket/*key', raw, upload);
r.get('/upload/:bucket/*key', (req, res) => res.sendFile(uploadPath(req)));

r.use(express.json({ limit: '5mb' }));

// ---- service discovery: every service is this process ----
r.get('/v1/services', (req, res) => res.json({
  token: crypto.createHash('sha256').update(`${req.get('x-guid') || ''}/${req.get('x-version') || ''}`).digest('hex').slice(0, 32),
  services: { menu: `${B}/`, order: `${B}/`, parse: `${B}/parse/`, id_verification: `${B}/` },
}));

// ---- files the session and products point at ----
const zoneFile = z => ({ type: 'FeatureCollection', features: [{ type: 'Feature', properties: { name: z.name }, geometry: { type: 'Polygon', coordinates: [z.polygon] } }] });
r.get('/zones/delivery.geojson', (req, res) => res.json(zoneFile(C.delivery_zone)));
r.get('/zones/shipping.geojson', (req, res) => res.json(zoneFile(C.shipping_zone)));
r.get('/copy/:file', (req, res) => {
  if (req.params.file !== `${C.city.zone}.json`) throw new HttpError(404, 'Not found', 'No copy for that zone.');
  const { share, legal } = cityData.copy;
  res.json({ share: { ...share, socialImageURL: abs(share.socialImageURL) }, legal });
});
r.get('/images/:kind/:name', (req, res) => res.type('png').send(C.png(`${req.params.kind}/${req.params.name}`)));
r.get('/legal/terms', (req, res) => res.type('text').send('Terms of Service (local stand-in): orders are for adults 21 and over; ID is checked at delivery.'));
r.get('/tracking/:id', async (req, res) => {
  const o = await Q('Order').get(req.params.id, M).catch(() => null);
  if (!o || !o.get('shipping')) throw new HttpError(404, 'Not found', 'No shipment with that id.');
  res.json({ order_number: o.get('number'), status: O.SHIP_STATUS[O.orderState(o, Date.now()).k] });
});

// ---- menu, search, products, categories ----
const storeJSON = (now, z, shipping) => ({
  store_id: C.store.store_id, zone: C.store.zone, tax: C.store.tax, hours: C.storeHours(now), inside_delivery_zone: z.delivery,
  shipping, kill_switch: C.city.kill_switch, high_volume: C.city.high_volume, happy_hour: false,
});
r.get('/main/v3', async (req, res) => {
  const u = await C.userOf(req), pt = await C.locate(req, u), z = C.zoneOf(pt), shipping = !z.delivery && z.shipping, now = Date.now();
  const menu = catalog.categories.map(c => {
    const all = C.productsIn(c, shipping);
    return C.categoryJSON(c, all.slice(0, 10).map(p => C.productJSON(p)), all.length);
  });
  res.json({ availability: C.availability(now, pt), menu, store: storeJSON(now, z, shipping) });
});

r.post('/search/v3', (req, res) => {
  const b = req.body || {}, words = String(b.query || '').toLowerCase().split(/\s+/).filter(Boolean);
  const size = Math.min(parseInt(b.size, 10) || 50, 300), queryID = rnd();
  const hits = !words.length ? [] : catalog.products.filter(p => {
    const text = [p.title, p.subtitle, p.company, p.brand, p.style, p.varietal, p.type, ...p.cats.map(t => C.catByTag[t].name)].join(' ').toLowerCase();
    return words.every(w => text.includes(w));
  });
  res.json({ products: hits.slice(0, size).map(p => C.productJSON(p, { analytics: { queryID, index: 'products' } })) });
});

r.get('/product/:skus', (req, res) =>
  res.json(req.params.skus.split(',').map(s => C.findProduct(s.trim())).filter(Boolean).map(p => C.productJSON(p))));

const cat = c => { if (!c) throw new HttpError(404, 'Not found', "We couldn't find that category."); return c; };
r.get('/category/:id', (req, res) => res.json(C.categoryPage(cat(C.catById[req.params.id]))));
r.get('/category-url/:url', (req, res) => res.json(C.categoryPage(cat(catalog.categories.find(c => c.url === req.params.url)))));
r.get('/category-tags/:tag', (req, res) => res.json(C.categoryPage(cat(C.catByTag[req.params.tag.toUpperCase()]))));
r.post('/search/v3/categories', (req, res) => {
  const b = req.body || {}, page = parseInt(b.page, 10) || 0, size = parseInt(b.hitsPerPage, 10) || 30, out = {};
  for (const id of [].concat(b.ids || [])) if (C.catById[id]) out[id] = C.categoryPage(C.catById[id], page, size);
  res.json(out);
});

const FILTERS = [['volume', 'volume_label', 'Size'], ['style', 'style', 'Style'], ['varietal', 'varietal', 'Varietal'],
  ['vintage', 'vintage', 'Vintage'], ['company', 'company', 'Producer'], ['region', 'region', 'Region']];
r.get('/category/:id/filter', (req, res) => {
  const ps = C.productsIn(cat(C.catById[req.params.id]));
  const sets = FILTERS.map(([name, field, display_name]) => {
    const n = {};
    ps.forEach(p => { if (p[field]) n[p[field]] = (n[p[field]] || 0) + 1; });
    return { name, type: 'list', display_name, icon: null, values: Object.keys(n).sort().map(value => ({ value, count: n[value] })) };
  }).filter(s => s.values.length);
  const prices = ps.map(p => p.price);
  if (prices.length) sets.push({ name: 'price', type: 'range', display_name: 'Price', icon: null, values: [{ min: Math.min(...prices), max: Math.max(...prices) }] });
  res.json(sets);
});
r.post('/category/:id/filter', (req, res) => {
  const f = req.body || {}, match = (want, have) => !want || String(have || '').toLowerCase() === String(want).toLowerCase();
  let ps = C.productsIn(cat(C.catById[req.params.id])).filter(p => FILTERS.every(([name, field]) => match(f[name], p[field])) &&
    (!f.country || /^(us|usa|united states)$/i.test(f.country)) && (!f.rating || (p.rating || 0) >= Number(f.rating)) &&
    (!f.price || ((f.price.min == null || p.price >= f.price.min) && (f.price.max == null || p.price <= f.price.max))));
  if (['price', 'title', 'rating'].includes(f.sort)) {
    ps = ps.sort((a, b) => (a[f.sort] > b[f.sort] ? 1 : a[f.sort] < b[f.sort] ? -1 : 0) * (f.order === 'desc' ? -1 : 1));
  }
  const skip = parseInt(f.skip, 10) || 0, size = parseInt(f.size, 10) || 30;
  res.json({ products: ps.slice(skip, skip + size).map(p => C.productJSON(p)), count: ps.length });
});

// ---- recommendations (from what was ordered together, else the best rated) ----
const uniq = ps => [...new Set(ps)];
const top = ps => ps.filter(p => !p.soldout && !p.is_recipe).sort((a, b) => (b.rating || 0) - (a.rating || 0) || a.ordinal - b.ordinal);
const sameCat = (a, b) => a.cat_ids.some(id => b.cat_ids.includes(id));
async function orderedWith(skus) {
  const n = {};
  for (const o of await Q('Order').descending('placedAt').limit(200).find(M)) {
    const s = o.get('skus') || [];
    if (s.some(x => skus.includes(x))) s.forEach(x => { if (!skus.includes(x)) n[x] = (n[x] || 0) + 1; });
  }
  return Object.keys(n).sort((a, b) => n[b] - n[a]).map(s => C.bySku[s]).filter(Boolean);
}
r.post('/recommendation/checkout', async (req, res) => {
  const skus = [].concat((req.body || {}).skus || []), given = skus.map(s => C.bySku[s]).filter(Boolean);
  const others = top(catalog.products.filter(p => !given.some(g => sameCat(p, g))));
  res.json(uniq([...(await orderedWith(skus)), ...others]).filter(p => !skus.includes(p.sku_id) && !p.soldout).slice(0, 6).map(p => C.productJSON(p)));
});
r.get('/recommendation/user/:userID', async (req, res) => {
  const id = req.params.userID === 'me' ? C.uidOf(await C.userOf(req)) : req.params.userID, n = {};
  for (const o of await O.ordersOf(id).limit(100).find(M)) (o.get('products') || []).forEach(i => { n[i.sku_id] = (n[i.sku_id] || 0) + i.quantity; });
  const mine = Object.keys(n).sort((a, b) => n[b] - n[a]).map(s => C.bySku[s]).filter(Boolean);
  res.json(uniq([...mine, ...top(catalog.products)]).filter(p => !p.soldout).slice(0, 10).map(p => C.productJSON(p)));
});
r.get('/recommendation/related/:sku', async (req, res) => {
  const p = C.findProduct(req.params.sku), on = k => String(req.query[k]) !== 'false';
  if (!p) throw new HttpError(404, 'Not found', 'Unknown product.');
  const others = catalog.products.filter(q => q !== p && !q.soldout && (!p.group || q.group !== p.group));
  const similar = top(others.filter(q => sameCat(p, q) && (q.style === p.style || q.varietal === p.varietal || q.type === p.type)));
  const brands = top(others.filter(q => q.brand === p.brand || q.company === p.company));
  const fbt = uniq([...(await orderedWith([p.sku_id])), ...top(others.filter(q => !sameCat(p, q)))]).filter(q => q !== p);
  const out = l => l.slice(0, 6).map(q => C.productJSON(q));
  res.json({ similar: on('similar') ? out(similar) : [], brands: on('brands') ? out(brands) : [], fbt: on('fbt') ? out(fbt) : [] });
});

r.get('/availability', (req, res) => {
  const hit = C.forwardSearch(req.query.address || '')[0];
  res.json(C.availability(Date.now(), hit ? [hit.lng, hit.lat] : null));
});

// ---- cart, kept per user ----
async function cartOf(req) {
  const u = await C.userOf(req), uid = C.uidOf(u);
  const c = (await Q('Cart').equalTo('userId', uid).first(M)) || (await C.create('Cart', { userId: uid, items: [], group_mapping: {} }));
  return { u, c };
}
async function cartPromo(u, p) {
  if (!p) return null;
  if (p.credit) return { code: 'CREDIT', value_type: 'credit', val: Math.min(p.credit, await C.creditBalance(u)), label: 'Credit' };
  const def = C.promoDef(p.code);
  return (await C.promoProblem(def, u)) ? null : def;
}
async function shippingOf(req, u, c) {
  const name = c.get('shipping_name');
  if (name) return cityData.shipping_options.find(o => o.shipping_name === name) || {};
  const z = C.zoneOf(await C.locate(req, u));
  return !z.delivery && z.shipping ? {} : null;
}
async function cartJSON(req, u, c) {
  const promo = await cartPromo(u, c.get('promo')), shipping = await shippingOf(req, u, c);
  const q = C.quote(c.get('items') || [], { promo, shipping });
  const credit = promo && promo.value_type === 'credit';
  return {
    total: q.total, subtotal: q.subtotal, crv: q.crv, local_tax: q.local_tax, tax: q.tax, total_discount: q.discount, delivery_fee: q.delivery_fee,
    promo: promo && (credit ? { code: 'CREDIT', value_type: 'credit', val: promo.val, balance: promo.val, display: `${C.usd(promo.val)} credit`, label: 'Credit' }
      : { code: promo.code, value_type: promo.value_type, val: promo.val, label: promo.label, desc: promo.desc }),
    legal: { ...cityData.legal, links: cityData.legal.links.map(l => ({ string: l.string, url: abs(l.url) })) },
    hasTobacco: q.hasTobacco, hasNonTobacco: q.hasNonTobacco, fee: shipping && shipping.shipping_name ? shipping : null,
    verification_required: q.hasTobacco && !(u && u.get('ageVerificationStatus') === 1),
    products: q.lines.map(l => C.productJSON(l.p, { qty: l.qty })), group_mapping: c.get('group_mapping') || {}, line_items: q.line_items,
  };
}
r.get('/cart', async (req, res) => {
  const { u, c } = await cartOf(req);
  if (req.query.shipping_name) await c.save({ shipping_name: String(req.query.shipping_name) }, M);
  res.json(await cartJSON(req, u, c));
});
r.patch('/cart', async (req, res) => {
  const { u, c } = await cartOf(req), b = req.body || {};
  const items = [].concat(b.skus || []).filter(i => i && C.bySku[i.sku] && i.qty > 0).map(i => ({ sku: i.sku, qty: Math.floor(i.qty) }));
  await c.save({ items, group_mapping: b.group_mapping || {}, ...(b.shipping_name ? { shipping_name: b.shipping_name } : {}) }, M);
  res.json(await cartJSON(req, u, c));
});
r.delete('/cart', async (req, res) => {
  const { u, c } = await cartOf(req), skus = req.body && req.body.skus;
  if (Array.isArray(skus)) {
    const gm = { ...(c.get('group_mapping') || {}) };
    skus.forEach(s => delete gm[s]);
    await c.save({ items: (c.get('items') || []).filter(i => !skus.includes(i.sku)), group_mapping: gm }, M);
  } else {
    await c.save({ items: [], group_mapping: {}, promo: null }, M);
  }
  res.json(await cartJSON(req, u, c));
});
r.get('/cart/shipping', (req, res) => res.json(cityData.shipping_options));
r.post('/cart/shipping', async (req, res) => {
  const { u, c } = await cartOf(req), name = (req.body || {}).shipping_name;
  if (!cityData.shipping_options.some(o => o.shipping_name === name)) throw new HttpError(400, 'Shipping', 'That shipping option is not available.');
  await c.save({ shipping_name: name }, M);
  res.json(await cartJSON(req, u, c));
});
r.post('/cart/promo', async (req, res) => {
  const { u, c } = await cartOf(req), b = req.body || {};
  if (b.code) {
    const def = C.promoDef(b.code), problem = await C.promoProblem(def, u);
    if (problem) throw new HttpError(400, 'Invalid promo code', problem);
    if (u && !(await Q('UserPromo').equalTo('userId', u.id).equalTo('code', def.code).first(M))) await C.create('UserPromo', { userId: u.id, code: def.code, used: false });
    await c.save({ promo: { code: def.code } }, M);
  } else if (b.credit && Number(b.credit.balance) > 0) {
    await c.save({ promo: { credit: Number(b.credit.balance) } }, M);
  } else {
    await c.save({ promo: null }, M);
  }
  res.json(await cartJSON(req, u, c));
});

// ---- session ----
r.post('/webhook/session/v2', async (req, res) => {
  const u = await C.userOf(req);
  const saved = u ? await Q('SavedAddress').equalTo('userId', u.id).descending('updatedAt').limit(100).find(M) : [];
  res.json({ success: {
    in_app_message: u ? (await Q('InAppMessage').equalTo('userId', u.id).find(M)).map(m => ({ _id: m.id, ...m.toJSON() })) : [],
    user: { order_count: u ? await C.orderCount(u.id) : 0, saved_addresses: saved.map(C.addressJSON) },
    cities: [{ ...C.city, menu_images: C.city.menu_images.map(m => ({ image: abs(m.image), link: m.link })) }],
    copy: `${B}/copy/${C.city.zone}.json`,
    delivery_zone: { name: C.delivery_zone.name, url: `${B}/zones/delivery.geojson` },
    shipping_zone: { name: C.shipping_zone.name, url: `${B}/zones/shipping.geojson` },
  } });
});

// ---- checkout: answers {"error": text} or {"success": order, "order_number"} ----
const orderItem = ({ p, qty }, q) => ({
  sku_id: p.sku_id, title: p.title, subtitle: p.subtitle, volume: p.volume_label, image: C.img('product', p.sku_id), quantity: qty,
  sell_price: p.price, pre_tax_price: p.price, discount_price: p.regular_price, discount: C.round(p.regular_price - p.price),
  subtotal: q.lineTotal({ p, qty }), crv: C.round((p.crv || 0) * qty), local_tax: 0, limit: 0, package_qty: p.package_qty || 0,
  package_item_price: p.package_item_price || 0, hidden: false, soldout: false, virtual: false,
});
const placed = o => ({ success: O.orderMap(o, Date.now(), C.plain), order_number: o.get('number') });

r.post('/webhook/create/v2', async (req, res) => {
  const u = await C.userOf(req), b = req.body || {}, nonce = req.get('x-client-nonce') || null, now = Date.now();
  const no = error => res.json({ error });
  if (!u) return no('Please sign in to place your order.');
  const prev = nonce && (await Q('Order').equalTo('userId', u.id).equalTo('nonce', nonce).first(M));
  if (prev) return res.json(placed(prev));
  const items = Object.entries(b.orderList || {}).map(([sku, qty]) => ({ sku, qty: Number(qty) })).filter(i => i.qty > 0);
  if (!items.length) return no('Your cart is empty.');
  const unknown = items.find(i => !C.bySku[i.sku]);
  if (unknown) return no(`Item ${unknown.sku} is no longer available.`);
  const sold = items.map(i => C.bySku[i.sku]).find(p => p.soldout);
  if (sold) return no(`${sold.title} (${sold.subtitle}) is sold out. Please remove it from your cart.`);
  if (typeof b.lat !== 'number' || typeof b.lng !== 'number' || !b.address) return no('Please choose a delivery address.');
  const z = C.zoneOf([b.lng, b.lat]);
  let shipping = null;
  if (b.shipping_name) {
    shipping = cityData.shipping_options.find(o => o.shipping_name === b.shipping_name);
    if (!shipping) return no('Please choose a shipping option.');
    if (!z.shipping) return no("We can't ship to this address.");
    const local = items.map(i => C.bySku[i.sku]).find(p => !p.shipping);
    if (local) return no(`${local.title} can't be shipped. Please remove it from your cart.`);
  } else {
    if (!z.delivery) return no('This address is outside our delivery area.');
    if (C.city.kill_switch) return no(C.city.kill_switch_message);
    if (b.scheduled != null) { if (!C.slotValid(now, b.scheduled)) return no('That delivery time is no longer available. Please pick another.'); }
    else if (!C.isOpen(now)) return no('The store is closed right now. Please schedule your delivery.');
  }
  let promo = null;
  if (b.codes && b.codes.length) {
    promo = C.promoDef(b.codes[0]);
    const problem = await C.promoProblem(promo, u);
    if (problem) return no(problem);
  } else if (b.credit && Number(b.credit.val || b.credit.value) > 0) {
    promo = { value_type: 'credit', val: Math.min(Number(b.credit.val || b.credit.value), await C.creditBalance(u)), label: 'Credit' };
  }
  const q = C.quote(items, { promo, shipping });
  if (q.subtotal < C.store.minimum_order) return no(`The minimum order is ${C.usd(C.store.minimum_order)}.`);
  if (promo && promo.min_subtotal > q.subtotal) return no(`${promo.code} needs a subtotal of at least ${C.usd(promo.min_subtotal)}.`);
  if (q.hasTobacco && u.get('ageVerificationStatus') !== 1) return no('Please verify your ID before ordering tobacco.');
  const d = u.get('defSource');
  const charge = b.androidPay && b.stripeToken ? { brand: 'Android Pay', last4: '' } : d ? { brand: d.brand, last4: d.last_four } : null;
  if (!charge) return no('Please add a payment method.');
  const gift = b.giftInfo && b.giftInfo.on ? { recipient: b.giftInfo.recipName || null, message: b.giftInfo.message || null } : null;
  const number = await Q('Order').exists('number').count(M); // a count with no condition is only an estimate on Postgres
  const o = await C.create('Order', {
    userId: u.id, number: String(1001 + number), nonce, placedAt: now, scheduled: shipping ? null : b.scheduled || null,
    shipping: !!shipping, shipping_name: shipping ? shipping.shipping_name : null, skus: q.avail.map(l => l.p.sku_id),
    products: q.avail.map(l => orderItem(l, q)), line_items: q.line_items, subtotal: q.subtotal, total: q.total, discount: q.discount,
    credit_used: promo && promo.value_type === 'credit' ? q.discount : 0, promo_code: promo && promo.code !== 'CREDIT' ? promo.code || null : null,
    address: { address: b.address, unit: b.unitNumber || null, city: b.city || '', state: b.state || '', zip: b.zip || '', lat: b.lat, lng: b.lng },
    notes: b.notes || null, gift_info: gift, gift_mobile: gift ? b.giftInfo.recipMobile || null : null, charge, source: b.source || null, groups: b.groups || [],
  });
  const code = o.get('promo_code');
  if (code) {
    const up = await Q('UserPromo').equalTo('userId', u.id).equalTo('code', code).first(M);
    if (up) await up.save({ used: true }, M); else await C.create('UserPromo', { userId: u.id, code, used: true });
  }
  const cart = await Q('Cart').equalTo('userId', u.id).first(M);
  if (cart) await cart.save({ items: [], group_mapping: {}, promo: null }, M);
  u.increment('numPurchases');
  await u.save(null, M);
  res.json(placed(o));
});

// ---- dispatch: the courier reports a delivery that could not be made (the order then fails) ----
r.post('/dispatch/orders/:id/failed', async (req, res) => {
  const o = await Q('Order').get(req.params.id, M).catch(() => null), b = req.body || {};
  if (!o) throw new HttpError(404, 'Order not found', "We couldn't find that order.");
  const f = { id: rnd(), state: b.state === 'hard' ? 'hard' : 'soft' };
  if (b.title) f.title = String(b.title);
  if (b.description) f.description = String(b.description);
  await o.save({ failed: f }, M);
  res.json({ success: true, failed_status: f });
});

// ---- gift cards: {} or {"error": {scy_error_title, scy_error_msg}} ----
r.post('/giftCard/purchase', async (req, res) => {
  const u = await C.userOf(req), b = req.body || {}, g = mk.gift_cards, amount = Number(b.amount);
  const no = (t, m) => res.json({ error: { scy_error_title: t, scy_error_msg: m } });
  if (!u) return no('Please sign in', 'Sign in to buy a gift card.');
  if (!(amount >= g.min && amount <= g.max)) return no('Invalid amount', `Gift cards are ${C.usd(g.min)} to ${C.usd(g.max)}.`);
  if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(b.recipient || '')) return no('Invalid email', "Please enter the recipient's email address.");
  if (!b.recipient_name || !b.name) return no('Missing name', 'Please enter both names.');
  const d = u.get('defSource');
  if (!b.stripeToken && !d) return no('No payment method', 'Please add a payment method.');
  const card = await C.create('GiftCard', { senderId: u.id, amount: C.round(amount), recipient: b.recipient.toLowerCase(), recipient_name: b.recipient_name,
    name: b.name, message: b.message || null, paid_with: b.stripeToken ? 'token' : d.cardID });
  C.record('mail', b.recipient, { to: b.recipient, subject: `${b.name} sent you a ${C.usd(amount)} gift card`,
    text: `${b.message || ''}\nThe credit appears on your account when you sign in with ${b.recipient}.`, gift_card: card.id });
  res.json({});
});

// ---- loyalty: a point per dollar spent plus completed actions ----
r.get('/loyalty', async (req, res) => {
  const u = await C.userOf(req), L = mk.loyalty;
  const orders = u ? await O.ordersOf(u.id).limit(1000).find(M) : [];
  const cards = u ? await Q('Card').equalTo('userId', u.id).count(M) : 0;
  const gifts = u ? await Q('GiftInvite').equalTo('senderId', u.id).count(M) : 0;
  const done = { first_order: orders.length > 0, verify_mobile: !!(u && u.get('mobileVerified')), add_card: cards > 0,
    send_gift: gifts > 0, rate_order: orders.some(o => o.get('rating') != null) };
  const actions = L.actions.map(a => ({ ...a, completed: !!done[a.event], link: null }));
  const points = orders.reduce((s, o) => s + Math.floor(o.get('subtotal')), 0) + actions.filter(a => a.completed).reduce((s, a) => s + a.points, 0);
  const tiers = [...L.tiers].sort((a, b) => a.point_value - b.point_value);
  res.json({ points, title: L.title, description: L.description, current_status: tiers.filter(t => t.point_value <= points).pop(),
    status_tiers: tiers, loyalty_actions: actions });
});

// ---- gift invites ----
const G = mk.gift_invites;
const INVITE_FIELDS = ['product', 'first_name', 'last_name', 'ab_record_id', 'phone_number', 'gift_message', 'link_id', 'email', 'link'];
const giftCat = catalog.categories.find(c => c.gift);
const inviteJSON = o => {
  const out = { _id: o.id, status: o.get('status'), created: C.iso(o.createdAt), updated: C.iso(o.updatedAt) };
  INVITE_FIELDS.forEach(f => { out[f] = o.get(f) == null ? null : o.get(f); });
  return out;
};
function inviteAttrs(b) {
  const a = {};
  INVITE_FIELDS.forEach(f => { if (b[f] !== undefined) a[f] = b[f]; });
  if (a.phone_number) a.phone_number = C.digits(a.phone_number);
  if (a.product !== undefined && !(C.byId[a.product] && C.byId[a.product].cat_ids.includes(giftCat._id))) {
    throw new HttpError(400, 'Pick a gift', 'Please choose one of the gift bottles.');
  }
  return a;
}
// The app encrypts the phone number with AESCrypt (AES-256-CBC, key = SHA-256 of the shared password, zero IV, base64).
function decryptPhone(data) {
  try {
    const key = crypto.createHash('sha256').update(G.aes_password, 'utf8').digest();
    const d = crypto.createDecipheriv('aes-256-cbc', key, Buffer.alloc(16));
    return C.digits(Buffer.concat([d.update(Buffer.from(String(data), 'base64')), d.final()]).toString('utf8'));
  } catch (e) { return null; }
}
const sendsLeft = async u => G.total - (await Q('GiftInvite').equalTo('senderId', u.id).count(M));
const successCopy = name => G.success_copy.replace('{name}', name || 'your friend');

r.post('/gift/eligibility', async (req, res) => {
  const u = await C.userOf(req), phone = decryptPhone((req.body || {}).data);
  let reason = null;
  if (!u) reason = 'Please sign in to send a gift.';
  else if (!phone || phone.length !== 10) reason = "We couldn't read that phone number.";
  else if ((await sendsLeft(u)) <= 0) reason = 'You have no gifts left to send.';
  else if (phone === C.digits(u.get('mobile'))) reason = "You can't send a gift to yourself.";
  else if (await Q('GiftInvite').equalTo('phone_number', phone).first(M)) reason = 'This friend already has a gift waiting.';
  res.json({ ineligibility_reason: reason });
});
r.post('/gift/invite', async (req, res) => {
  const u = need(await C.userOf(req)), a = inviteAttrs(req.body || {});
  if ((await sendsLeft(u)) <= 0) throw new HttpError(400, 'No gifts left', 'You have no gifts left to send.');
  if (!a.product || !a.phone_number) throw new HttpError(400, 'Gift incomplete', 'Please choose a bottle and a friend.');
  const o = await C.create('GiftInvite', { senderId: u.id, status: 0, ...a });
  res.json({ gift: inviteJSON(o), success_copy: successCopy(a.first_name) });
});
r.patch('/gift/invite/:id', async (req, res) => {
  const u = need(await C.userOf(req)), o = await Q('GiftInvite').get(req.params.id, M).catch(() => null);
  if (!o || (o.get('senderId') !== u.id && o.get('phone_number') !== C.digits(u.get('mobile')))) throw new HttpError(404, 'Not found', "We couldn't find that gift.");
  await o.save(inviteAttrs(req.body || {}), M);
  res.json({ gift: inviteJSON(o), success_copy: successCopy(o.get('first_name')) });
});
r.get('/gift/invite', async (req, res) => {
  const u = await C.userOf(req), mobile = u && C.digits(u.get('mobile'));
  const sent = u ? await Q('GiftInvite').equalTo('senderId', u.id).descending('createdAt').find(M) : [];
  const received = mobile ? await Q('GiftInvite').equalTo('phone_number', mobile).descending('createdAt').find(M) : [];
  for (const o of received) if (o.get('status') === 0) await o.save({ status: 1 }, M); // seen by the recipient
  res.json({ instructions: G.instructions, available: Math.max(0, G.total - sent.length), total: G.total,
    products: C.productsIn(giftCat).map(p => C.productJSON(p)), gifts: sent.map(inviteJSON), received: received.map(inviteJSON) });
});

// ---- ID scanner and verification ----
const scanOf = async id => {
  const s = await Q('Scan').get(String(id), M).catch(() => null);
  if (!s) throw new HttpError(404, 'Scan not found', 'Please start the ID scan again.');
  return s;
};
// Date of birth from the licence barcode (AAMVA field DBB: MMDDCCYY, or CCYYMMDD).
function dobFrom(barcode) {
  const m = /DBB(\d{8})/.exec(String(barcode || ''));
  if (!m) return null;
  const s = m[1], us = +s.slice(0, 2) <= 12 && +s.slice(4) > 1900;
  const [y, mo, d] = us ? [+s.slice(4), +s.slice(0, 2), +s.slice(2, 4)] : [+s.slice(0, 4), +s.slice(4, 6), +s.slice(6)];
  return new Date(y, mo - 1, d).getTime() || null;
}
const ageOf = dob => { const b = new Date(dob), n = new Date(); return n.getFullYear() - b.getFullYear() - (n < new Date(n.getFullYear(), b.getMonth(), b.getDate()) ? 1 : 0); };

// A verified user is done; anyone else gets a scan session for the ID upload.
r.post('/cart/verify', async (req, res) => {
  const u = need(await C.userOf(req));
  if (u.get('ageVerificationStatus') === 1) return res.json({ status: 'success', message: 'Your ID is verified.' });
  const s = await C.create('Scan', { userId: u.id, status: 'started', token: rnd() });
  res.json({ scan_id: s.id, token: s.get('token'), status: 'scan_required', message: 'Please scan your ID.' });
});
r.post('/scanner/start/:scanID', async (req, res) => {
  const s = await scanOf(req.params.scanID);
  res.json({ data: { token: s.get('token'), s3_bucket: 'id-scans', user_pool_id: 'local_userpool', user_pool_web_client_id: 'local-web-client',
    id_pool: 'local:identity-pool', region: 'us-east-1', identity_id: `local:${s.get('userId')}`, steps: ['front', 'back', 'signature'] } });
});
r.post('/scanner/id_back', async (req, res) => {
  const b = req.body || {}, s = await scanOf(b.scan_id);
  await s.save({ bucket: b.bucket || null, back: b.filepath || null, dob: dobFrom(b.barcode_data) }, M);
  res.json({});
});
r.post(/^\/scanner\/finish(.+)$/, async (req, res) => { // the app's path has no slash before the id
  const s = await scanOf(req.params[0]);
  await s.save({ status: 'finished' }, M);
  res.json({});
});
r.get('/verify/result/:scanID', async (req, res) => {
  const s = await scanOf(req.params.scanID);
  const uploaded = ['id_front.jpg', 'id_back.jpg', 'signature.jpg'].every(f => fs.existsSync(path.join(C.RUNTIME, 'uploads', s.id, f)));
  if (!uploaded || !s.get('back')) { // checked once the three uploads (stored under the scan's id) and the back's barcode are in
    return res.json({ status: 'PROCESSING', result: '', retry: false, message: 'Checking your ID...' });
  }
  const age = s.get('dob') ? ageOf(s.get('dob')) : null, passed = age >= 21;
  if (!s.get('applied')) {
    const u = await Q(Parse.User).get(s.get('userId'), M);
    await u.save({ ageVerificationStatus: passed ? 1 : 2 }, M);
    await s.save({ applied: true }, M);
  }
  res.json(passed ? { status: 'COMPLETE', result: 'PASSED', retry: false, message: 'Thanks! Your ID is verified.' }
    : age != null ? { status: 'COMPLETE', result: 'FAILED', retry: false, message: 'You must be 21 or older to order.' }
      : { status: 'COMPLETE', result: 'FAILED', retry: true, message: "We couldn't read your ID. Please try again." });
});

// ---- Customer.io track API: recorded to runtime/customerio ----
r.post('/push/events', (req, res) => { C.record('customerio', 'event', { route: 'POST /push/events', body: req.body || null }); res.json({}); });
r.put('/api/v1/customers/:id/devices', (req, res) => {
  C.record('customerio', req.params.id, { route: `PUT /api/v1/customers/${req.params.id}/devices`, body: req.body || null });
  res.json({});
});

// ---- geocoding in Mapbox's form ----
r.get('/geocoding/v5/mapbox.places/:q', (req, res) => {
  const q = req.params.q.replace(/\.json$/, ''), types = req.query.types ? String(req.query.types).split(',') : null;
  const ll = /^\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*$/.exec(q);
  const near = req.query.proximity ? String(req.query.proximity).split(',').map(Number) : null;
  const hits = ll ? C.reverseSearch([+ll[1], +ll[2]], types) : C.forwardSearch(q, types, near && near.length === 2 && !near.some(isNaN) ? near : null);
  res.json({ type: 'FeatureCollection', query: ll ? [+ll[1], +ll[2]] : q.toLowerCase().split(/[\s,]+/).filter(Boolean),
    features: hits.slice(0, parseInt(req.query.limit, 10) || (ll ? 1 : 5)).map(C.feature), attribution: 'Local address list' });
});

r.use((req, res) => res.status(404).json({ scy_error_title: 'Not found', scy_error_msg: `No route for ${req.method} ${req.path}` }));
r.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  if (!err.status) console.error(err);
  res.status(err.status || 500).json({ scy_error_title: err.title || 'Something went wrong', scy_error_msg: err.message });
});

module.exports = r;

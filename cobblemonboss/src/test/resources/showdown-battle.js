// Runs one battle on a patched simulator copy. Reads {dir, format, p1, p2, extra, p1Choices, steps, p1Down} from stdin and prints
// what the battle showed as JSON. The boss (p2's first set) carries `extra` in misc slot 6, as the host's packed team does.
const input = JSON.parse(require('fs').readFileSync(0, 'utf8'));
const {Battle} = require(input.dir + '/sim/battle');
const {Teams} = require(input.dir + '/sim/teams');
const bossTeam = input.p2.map((set, i) => {
  const fields = Teams.pack([set]).split('|');
  const misc = fields[fields.length - 1].split(',');
  while (misc.length < 6) misc.push('');
  if (i === 0) misc[6] = input.extra;
  fields[fields.length - 1] = misc.join(',');
  return fields.join('|');
}).join(']');
const battle = new Battle({formatid: input.format, seed: [1, 2, 3, 4],
  p1: {name: 'Steve', team: Teams.pack(input.p1)}, p2: {name: 'Boss', team: bossTeam}});
const boss = battle.p2.pokemon[0];
const out = {steps: []};
for (let n = 0; n < (input.steps || 100) && !battle.ended; n++) {
  if (battle.turn === 1 && !out.active) {
    out.active = [battle.p1.active.length, battle.p2.active.length];
    out.stats = Object.assign({hp: boss.maxhp}, boss.storedStats);
  }
  const step = {hp: boss.hp, moves: boss.moveSlots.map(m => m.id)};
  const start = battle.log.length;
  battle.makeChoices((input.p1Choices || {})[battle.turn] || 'default', 'default');
  step.bossMoves = battle.log.slice(start).filter(l => l.startsWith('|move|p2a')).length;
  out.steps.push(step);
}
// p1Down: p1's active slots set to 0 HP; bossLocates: whether the boss's location of each p1 active leads back to it.
(input.p1Down || []).forEach(i => { battle.p1.active[i].hp = 0; });
out.bossLocates = battle.p1.active.map(p => boss.getAtLoc(boss.getLocOf(p)) === p);
out.winner = battle.winner;
out.p1Active = battle.p1.active.map(p => p && p.species.name);
console.log(JSON.stringify(out));

/*
 * Injects a block of JavaScript into a Showdown simulator's sim/pokemon.js that gives Pokemon
 * HP-threshold move phases and configurable battle stats. patch reads the file and removes any
 * earlier marked block. It then refuses to touch a file that still holds unmarked copies of the
 * injected functions. Otherwise it inserts the fresh block through
 * ShowdownPatchUtils.insertBeforeSourceMap and writes only when the text differs from what was
 * read, after calling the backup helper. The class keeps no state between calls, so each run works
 * only from the file's current contents.
 */
package com.belnerel.patch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The injected code wraps setSpecies to reapply custom stats after each species change, passing
 * its third argument as the transform flag. Wrapped damage, heal and sethp only queue a phase
 * change, and only while HP stays above zero. Wrapped getMoves applies that queue before the moves
 * are read. Moves therefore swap when they are next read, not mid-hit, and not while the Pokemon
 * is fainted, inactive, switching, or held by a two-turn, locked or recharge volatile.
 */
public final class PokemonJsPatcher implements ShowdownPatchModule {

    /**
     * Both markers must match the first and last lines of POKEMON_JS_PATCH character for
     * character, because stripping and the unmarked-copy check both search for these exact
     * strings.
     */
    private static final String PATCH_START = "/* BOSS_PHASE_PATCH_START */";
    private static final String PATCH_END = "/* BOSS_PHASE_PATCH_END */";

    /**
     * Phases are filtered to entries with a finite hpPercent and at least one move, then sorted
     * highest first. bossResolveCurrentPhase keeps the last threshold at or above the floored HP
     * percent: with thresholds 75 and 40, a boss at 50% gets phase "75", at 30% gets "40", and
     * above 75% gets the base moves. Stats use exact, minimum (at least the value) or maximum (at
     * most the value) modes. HP is rescaled, e.g. 150 of 300 under a new max of 400 becomes
     * floor(150*400/300) = 200, kept at least 1 while alive.
     */
    private static final String POKEMON_JS_PATCH = """
/* BOSS_PHASE_PATCH_START */
Pokemon.prototype.bossGetCurrentHpPercent = function () {
  if (!this.maxhp || this.maxhp <= 0) return 100;
  return Math.floor((this.hp / this.maxhp) * 100);
};

Pokemon.prototype.bossNormalizeExtraData = function () {
  var set = this.set || {};
  var extraData = set.bossExtraData;
  if (!extraData || typeof extraData !== "object") return null;

  if (!extraData.phaseData || typeof extraData.phaseData !== "object") {
    extraData.phaseData = null;
  }

  if (!extraData.battleStats || typeof extraData.battleStats !== "object") {
    extraData.battleStats = null;
  }

  return extraData;
};

Pokemon.prototype.bossGetPhaseData = function () {
  var extraData = this.bossNormalizeExtraData();
  if (!extraData || !extraData.phaseData) return null;

  var phaseData = extraData.phaseData;

  if (!Array.isArray(phaseData.baseMoves) || !phaseData.baseMoves.length) {
    if (Array.isArray(this.set.moves) && this.set.moves.length) {
      phaseData.baseMoves = this.set.moves.slice(0, 4);
    } else if (Array.isArray(this.moveSlots) && this.moveSlots.length) {
      phaseData.baseMoves = this.moveSlots
        .map(function (slot) {
          return slot && slot.id ? slot.id : null;
        })
        .filter(Boolean)
        .slice(0, 4);
    } else {
      phaseData.baseMoves = [];
    }
  }

  if (!Array.isArray(phaseData.phases)) {
    phaseData.phases = [];
  }

  phaseData.phases = phaseData.phases
    .filter(function (phase) {
      return phase
        && Number.isFinite(Number(phase.hpPercent))
        && Array.isArray(phase.moves)
        && phase.moves.length > 0;
    })
    .map(function (phase) {
      return {
        hpPercent: Number(phase.hpPercent),
        moves: phase.moves.slice(0, 4)
      };
    })
    .sort(function (a, b) {
      return b.hpPercent - a.hpPercent;
    });

  if (phaseData.currentPhase === void 0) {
    phaseData.currentPhase = null;
  }

  return phaseData;
};

Pokemon.prototype.bossNormalizeBattleStatMode = function (raw) {
  var mode = String(raw || "exact").toLowerCase().trim();

  switch (mode) {
    case "exact":
    case "minimum":
    case "maximum":
      return mode;
    default:
      return "exact";
  }
};

Pokemon.prototype.bossNormalizeSingleBattleStat = function (raw) {
  if (!raw || typeof raw !== "object") return null;

  var value = Number(raw.value);
  if (!Number.isFinite(value) || value <= 0) return null;

  return {
    value: value,
    mode: this.bossNormalizeBattleStatMode(raw.mode)
  };
};

Pokemon.prototype.bossGetBattleStats = function () {
  var extraData = this.bossNormalizeExtraData();
  if (!extraData || !extraData.battleStats || typeof extraData.battleStats !== "object") return null;

  var raw = extraData.battleStats;
  var stats = {
    hp: this.bossNormalizeSingleBattleStat(raw.hp),
    atk: this.bossNormalizeSingleBattleStat(raw.atk),
    def: this.bossNormalizeSingleBattleStat(raw.def),
    spa: this.bossNormalizeSingleBattleStat(raw.spa),
    spd: this.bossNormalizeSingleBattleStat(raw.spd),
    spe: this.bossNormalizeSingleBattleStat(raw.spe)
  };

  var valid =
    !!stats.hp &&
    !!stats.atk &&
    !!stats.def &&
    !!stats.spa &&
    !!stats.spd &&
    !!stats.spe;

  return valid ? stats : null;
};

Pokemon.prototype.bossCaptureOriginalBattleStats = function (isTransform) {
  if (!this.bossOriginalBattleStats || !isTransform) {
    var stored = this.storedStats || {};
    this.bossOriginalBattleStats = {
      hp: Number(this.maxhp) || 0,
      atk: Number(stored.atk) || 0,
      def: Number(stored.def) || 0,
      spa: Number(stored.spa) || 0,
      spd: Number(stored.spd) || 0,
      spe: Number(stored.spe) || 0
    };
  }
  return this.bossOriginalBattleStats;
};

Pokemon.prototype.bossResolveBattleStat = function (statConfig, actualValue) {
  if (!statConfig) return Number(actualValue) || 0;

  var configured = Number(statConfig.value);
  var actual = Number(actualValue) || 0;

  switch (statConfig.mode) {
    case "minimum":
      return Math.max(actual, configured);
    case "maximum":
      return Math.min(actual, configured);
    case "exact":
    default:
      return configured;
  }
};

Pokemon.prototype.bossApplyCustomBattleStats = function (isTransform) {
  var stats = this.bossGetBattleStats();
  if (!stats) return false;

  var original = this.bossCaptureOriginalBattleStats(!!isTransform);
  if (!original) return false;

  var resolved = {
    hp: this.bossResolveBattleStat(stats.hp, original.hp),
    atk: this.bossResolveBattleStat(stats.atk, original.atk),
    def: this.bossResolveBattleStat(stats.def, original.def),
    spa: this.bossResolveBattleStat(stats.spa, original.spa),
    spd: this.bossResolveBattleStat(stats.spd, original.spd),
    spe: this.bossResolveBattleStat(stats.spe, original.spe)
  };

  var valid =
    Number.isFinite(resolved.hp) && resolved.hp > 0 &&
    Number.isFinite(resolved.atk) && resolved.atk > 0 &&
    Number.isFinite(resolved.def) && resolved.def > 0 &&
    Number.isFinite(resolved.spa) && resolved.spa > 0 &&
    Number.isFinite(resolved.spd) && resolved.spd > 0 &&
    Number.isFinite(resolved.spe) && resolved.spe > 0;

  if (!valid) return false;

  var previousMaxhp = Number(this.maxhp) || 0;
  var previousHp = Number(this.hp) || 0;

  if (!this.baseStoredStats) {
    this.baseStoredStats = {};
  }

  if (!isTransform) {
    this.baseStoredStats.hp = resolved.hp;
    this.baseStoredStats.atk = resolved.atk;
    this.baseStoredStats.def = resolved.def;
    this.baseStoredStats.spa = resolved.spa;
    this.baseStoredStats.spd = resolved.spd;
    this.baseStoredStats.spe = resolved.spe;
    this.baseMaxhp = resolved.hp;
  }

  this.storedStats.atk = resolved.atk;
  this.storedStats.def = resolved.def;
  this.storedStats.spa = resolved.spa;
  this.storedStats.spd = resolved.spd;
  this.storedStats.spe = resolved.spe;

  if (this.modifiedStats) {
    this.modifiedStats.atk = resolved.atk;
    this.modifiedStats.def = resolved.def;
    this.modifiedStats.spa = resolved.spa;
    this.modifiedStats.spd = resolved.spd;
    this.modifiedStats.spe = resolved.spe;
  }

  this.maxhp = resolved.hp;
  if (!isTransform) {
    this.baseMaxhp = resolved.hp;
  }

  if (previousMaxhp > 0) {
    if (previousHp <= 0) {
      this.hp = 0;
    } else {
      this.hp = Math.floor(previousHp * resolved.hp / previousMaxhp);
      if (this.hp < 1) this.hp = 1;
      if (this.hp > resolved.hp) this.hp = resolved.hp;
    }
  } else {
    if (!this.hp || this.hp <= 0) {
      this.hp = resolved.hp;
    } else if (this.hp > resolved.hp) {
      this.hp = resolved.hp;
    }
  }

  this.speed = this.storedStats.spe;
  return true;
};

Pokemon.prototype.bossHasForcedActionState = function () {
  var volatiles = this.volatiles || {};
  return !!(volatiles.twoturnmove || volatiles.lockedmove || volatiles.mustrecharge);
};

Pokemon.prototype.bossCanApplyQueuedPhaseNow = function () {
  if (!this || this.fainted || !this.hp || !this.isActive) return false;
  if (this.switchFlag || this.forceSwitchFlag) return false;
  if (typeof this.bossHasForcedActionState === "function" && this.bossHasForcedActionState()) {
    return false;
  }
  return true;
};

Pokemon.prototype.bossBuildMoveSlots = function (moveIds) {
  if (!Array.isArray(moveIds)) return [];
  if (!this.battle || !this.battle.dex || !this.battle.dex.moves) return [];

  var nextSlots = [];

  for (var i = 0; i < moveIds.length && nextSlots.length < 4; i++) {
    var moveId = String(moveIds[i] || "").toLowerCase().trim();
    if (!moveId) continue;

    var move = this.battle.dex.moves.get(moveId);
    if (!move || !move.exists) continue;

    var maxpp = (move.noPPBoosts || move.isZ) ? move.pp : move.pp * 8 / 5;

    nextSlots.push({
      move: move.name,
      id: move.id,
      pp: maxpp,
      maxpp: maxpp,
      target: move.target,
      disabled: false,
      disabledSource: "",
      used: false
    });
  }

  return nextSlots;
};

Pokemon.prototype.bossReplaceMoves = function (moveIds) {
  var nextSlots = this.bossBuildMoveSlots(moveIds);
  if (!nextSlots.length) return false;

  this.baseMoveSlots = nextSlots.map(function (slot) {
    return Object.assign({}, slot);
  });

  this.moveSlots = nextSlots.map(function (slot) {
    return Object.assign({}, slot);
  });

  return true;
};

Pokemon.prototype.bossResolveCurrentPhase = function () {
  var phaseData = this.bossGetPhaseData();
  if (!phaseData) return null;

  var currentHpPercent = this.bossGetCurrentHpPercent();

  var desired = {
    phaseKey: "base",
    hpPercent: null,
    moves: (phaseData.baseMoves || []).slice(0, 4)
  };

  for (var i = 0; i < phaseData.phases.length; i++) {
    var phase = phaseData.phases[i];
    if (!phase) continue;

    if (currentHpPercent <= phase.hpPercent) {
      desired = {
        phaseKey: String(phase.hpPercent),
        hpPercent: Number(phase.hpPercent),
        moves: phase.moves.slice(0, 4)
      };
    }
  }

  return desired;
};

Pokemon.prototype.bossQueuePhaseRefresh = function () {
  var phaseData = this.bossGetPhaseData();
  if (!phaseData) return false;

  var desired = this.bossResolveCurrentPhase();
  if (!desired || !Array.isArray(desired.moves) || !desired.moves.length) return false;

  var currentPhaseKey =
    phaseData.currentPhase == null ? "base" : String(phaseData.currentPhase);

  var queuedPhaseKey =
    this.bossQueuedPhaseData && this.bossQueuedPhaseData.phaseKey != null
      ? String(this.bossQueuedPhaseData.phaseKey)
      : null;

  if (queuedPhaseKey === desired.phaseKey) {
    return false;
  }

  if (!this.bossQueuedPhaseData && currentPhaseKey === desired.phaseKey) {
    return false;
  }

  this.bossQueuedPhaseData = {
    phaseKey: desired.phaseKey,
    hpPercent: desired.hpPercent,
    moves: desired.moves.slice(0, 4)
  };

  return true;
};

Pokemon.prototype.bossApplyQueuedPhaseIfNeeded = function () {
  var queued = this.bossQueuedPhaseData;
  if (!queued) return false;

  if (!this.bossCanApplyQueuedPhaseNow || !this.bossCanApplyQueuedPhaseNow()) {
    return false;
  }

  var phaseData = this.bossGetPhaseData();
  if (!phaseData) return false;

  var oldPhaseKey =
    phaseData.currentPhase == null ? "base" : String(phaseData.currentPhase);

  var newPhaseKey = String(queued.phaseKey);

  if (oldPhaseKey === newPhaseKey) {
    this.bossQueuedPhaseData = null;
    return false;
  }

  var changed = this.bossReplaceMoves(queued.moves);
  if (!changed) return false;

  this.bossQueuedPhaseData = null;

  if (newPhaseKey === "base") {
    phaseData.currentPhase = null;
  } else {
    phaseData.currentPhase = newPhaseKey;
  }

  return true;
};

(function () {
  var bossOriginalSetSpecies = Pokemon.prototype.setSpecies;
  if (typeof bossOriginalSetSpecies === "function") {
    Pokemon.prototype.setSpecies = function () {
      var result = bossOriginalSetSpecies.apply(this, arguments);
      if (result && typeof this.bossApplyCustomBattleStats === "function") {
        this.bossApplyCustomBattleStats(!!arguments[2]);
      }
      return result;
    };
  }

  var bossOriginalDamage = Pokemon.prototype.damage;
  if (typeof bossOriginalDamage === "function") {
    Pokemon.prototype.damage = function () {
      var result = bossOriginalDamage.apply(this, arguments);
      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === "function") {
        this.bossQueuePhaseRefresh();
      }
      return result;
    };
  }

  var bossOriginalHeal = Pokemon.prototype.heal;
  if (typeof bossOriginalHeal === "function") {
    Pokemon.prototype.heal = function () {
      var result = bossOriginalHeal.apply(this, arguments);
      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === "function") {
        this.bossQueuePhaseRefresh();
      }
      return result;
    };
  }

  var bossOriginalSetHp = Pokemon.prototype.sethp;
  if (typeof bossOriginalSetHp === "function") {
    Pokemon.prototype.sethp = function () {
      var result = bossOriginalSetHp.apply(this, arguments);
      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === "function") {
        this.bossQueuePhaseRefresh();
      }
      return result;
    };
  }

  var bossOriginalGetMoves = Pokemon.prototype.getMoves;
  if (typeof bossOriginalGetMoves === "function") {
    Pokemon.prototype.getMoves = function () {
      if (typeof this.bossApplyQueuedPhaseIfNeeded === "function") {
        this.bossApplyQueuedPhaseIfNeeded();
      }
      return bossOriginalGetMoves.apply(this, arguments);
    };
  }
})();
/* BOSS_PHASE_PATCH_END */
""";

    /**
     * A missing pokemon.js ends the call without error and without writing anything, so a
     * directory without the simulator sources is skipped.
     */
    @Override
    public void patch(Path showdownDir) throws IOException {
        // The target is resolved relative to showdownDir as sim/pokemon.js; a different layout
        // falls into the early return below.
        Path pokemonJs = showdownDir.resolve("sim").resolve("pokemon.js");
        if (!Files.exists(pokemonJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(pokemonJs);
        // Removing the previous marked block first makes the new block replace the old one instead
        // of being stacked after it on every run.
        String cleaned = stripMarkedPatchBlocks(original);

        // An unmarked earlier injection cannot be stripped safely, so leave the file alone.
        if (containsLegacyBrokenPrototypeInjection(cleaned)) {
            return;
        }

        // The injected code assigns to Pokemon.prototype as soon as the module loads, and its
        // wrapper function reads existing prototype methods. It must therefore end up where
        // Pokemon and those methods are already defined.
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(
                cleaned,
                POKEMON_JS_PATCH
        );

        // The comparison is against the text as read, not the cleaned text. A file whose block
        // already equals the current patch text therefore causes no backup and no write.
        if (patched.equals(original)) {
            return;
        }

        // The backup call comes before the write, so any copy it keeps holds the file as it was
        // before this change.
        ShowdownPatchUtils.backupOnce(pokemonJs);
        ShowdownPatchUtils.write(pokemonJs, patched);
    }

    /**
     * Delegates with this class's own markers, so only text between a START and END marker pair is
     * removed.
     */
    private static String stripMarkedPatchBlocks(String content) {
        return ShowdownPatchUtils.stripBlock(content, PATCH_START, PATCH_END);
    }

    /**
     * Returns true when the text defines any of three injected functions by their exact signature
     * line but contains neither marker. For example, a file with bossReplaceMoves and no START or
     * END gets true. A copy whose signature is formatted differently does not match.
     */
    private static boolean containsLegacyBrokenPrototypeInjection(String content) {
        boolean hasPrototype =
                content.contains("Pokemon.prototype.bossGetCurrentHpPercent = function () {")
                        || content.contains("Pokemon.prototype.bossBuildMoveSlots = function (moveIds) {")
                        || content.contains("Pokemon.prototype.bossReplaceMoves = function (moveIds) {");

        // This runs on the already-stripped text, so a marker found here is one that stripping
        // left in place.
        boolean hasMarkers =
                content.contains(PATCH_START) || content.contains(PATCH_END);

        // With either marker present, the check reports false and patch goes on to insert, even
        // when an injected signature is also found.
        return hasPrototype && !hasMarkers;
    }
}

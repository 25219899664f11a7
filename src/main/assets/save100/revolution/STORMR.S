Placeholder for the bundled 100% save of Storm 4 Mod: the real save is not part of this repository.

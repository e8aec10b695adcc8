# processing parameters for the red server: none set, its defaults hold
